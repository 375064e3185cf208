/*
 * Shows the store's main screen: a list of store sections for watchfaces, streams and apps,
 * optionally led by a recommendation slideshow row, plus a search button and a banner for watch
 * link, offline and language-upload state. onCreateView binds the views, registers on the event
 * bus and creates the presenter, and onViewCreated asks the presenter for store places. Presenter
 * callbacks fill mStorePlacesList and mSlideList and raise mCloudCallsCount. trySetupList builds
 * the adapter only when that count reaches CLOUD_CALLS_TO_SHOW_STORE. In offline mode,
 * populateStorePlaces jumps the count straight to that threshold so the list appears at once.
 */
package com.jalveza.android.ui.tabmenufragments.store.view;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.software.shell.fab.ActionButton;
import com.squareup.otto.Subscribe;
import com.jalveza.android.R;
import com.jalveza.android.VectorApplication;
import com.jalveza.android.events.LanguageFileProgress;
import com.jalveza.android.events.LinkStateChangedEvent;
import com.jalveza.android.events.LoadedStoreAppsEvent;
import com.jalveza.android.models.StoreElement;
import com.jalveza.android.ui.store.StoreSearchActivity;
import com.jalveza.android.ui.tabmenufragments.store.adapter.StorePlacesAdapter;
import com.jalveza.android.ui.tabmenufragments.store.cloud.model.RecommendQuery;
import com.jalveza.android.ui.tabmenufragments.store.cloud.model.RecommendSlide;
import com.jalveza.android.ui.tabmenufragments.store.model.StorePlace;
import com.jalveza.android.ui.tabmenufragments.store.presenter.StoreMainPresenter;
import com.jalveza.android.ui.tabmenufragments.store.presenter.StoreMainPresenterImpl;
import com.jalveza.android.utils.AnalyticsHelper;
import com.jalveza.android.utils.Helpers;
import com.jalveza.android.utils.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

public class StoreMainFragment extends Fragment implements StoreMainView, AdapterView.OnItemClickListener {


    private View mView;

    @Bind(R.id.actions_list_view)
    ListView mListView;

    @Bind(R.id.fab_search)
    ActionButton mSearchFAB;

    @Bind(R.id.link_lost)
    TextView mLinkStateImage;

    private StorePlacesAdapter mStorePlacesAdapter;
    private StoreMainPresenter.View mPresenter;
    /**
     * Set by populateSlideshowViewPager, by hideSlider (to an empty list) and by
     * onRecommendedOfflineSlide (to one slide). A non-empty list makes the adapter lead with a
     * slideshow row.
     */
    private List<RecommendSlide> mSlideList;

    /**
     * Section entries in the order watchfaces, streams, apps. populateImageList fills the images
     * at indices 0, 1 and 2 by that order.
     */
    private List<StorePlace> mStorePlacesList;
    /**
     * Counts the presenter callbacks seen since onViewCreated reset it.
     * populateSlideshowViewPager, hideSlider and populateImageList each add one.
     */
    private int mCloudCallsCount;
    /**
     * trySetupList tests for exact equality. For example, one slide callback plus three image
     * callbacks gives 4 and builds the list once. A fifth callback pushes the count past 4, so the
     * list is not rebuilt.
     */
    private final int CLOUD_CALLS_TO_SHOW_STORE = 4;

    public StoreMainFragment(){
    }

    public static StoreMainFragment newInstance(){
        StoreMainFragment storeMainFragment = new StoreMainFragment();
        return storeMainFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_store_main, container, false);
        // Binding comes before registering on the bus and creating the presenter, so the bound
        // fields exist before any event or callback can touch them.
        ButterKnife.bind(this, mView);
        // Registered per view and released in onDestroyView.
        VectorApplication.getEventBus().register(this);
        // The presenter gets the activity and this view, and reports back through the
        // StoreMainView methods below.
        mPresenter = new StoreMainPresenterImpl(getActivity(), this);
        return mView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setUpLinkLostState();

        mListView.setOnItemClickListener(this);

        // The fragment can outlive its view, so the counter restarts at zero before each new
        // request. Without this, a recreated view would start counting from the old total.
        mCloudCallsCount = 0;
        mPresenter.getStorePlaces();

        mSearchFAB.setType(ActionButton.Type.DEFAULT);
        mSearchFAB.setImageResource(R.drawable.search_icon);
        mSearchFAB.setButtonColor(getResources().getColor(R.color.vector_yellow_color));
        mSearchFAB.setButtonColorPressed(getResources().getColor(R.color.vector_yellow_color_pressed));
        mSearchFAB.setShadowYOffset(3.5F);
        mSearchFAB.setShadowXOffset(1.5F);
        mSearchFAB.setShadowColor(getResources().getColor(android.R.color.black));
        mSearchFAB.setStrokeWidth(0);

        // Offline mode hides search entirely, after the button has been styled.
        if(SharedPreferencesHelper.getIsOfflineMode(getActivity())){
            mSearchFAB.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume(){
        super.onResume();

        // The link state may have changed while the fragment was paused, so the banner is
        // recomputed each time it resumes.
        setUpLinkLostState();
    }

    @Override
    public void onDestroyView() {
        // The presenter is released first. The views are then unbound and the bus subscription is
        // removed, matching the register call in onCreateView.
        mPresenter.onDestroy();
        super.onDestroyView();

        ButterKnife.unbind(this);

        VectorApplication.getEventBus().unregister(this);
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    /**
     * The three navigate methods differ only in the app_option extra passed to StoreActivity: 0
     * for apps, 1 for watchfaces, 2 for streams.
     */
    @Override
    public void navigateToApps() {

        Intent intent = new Intent(getActivity(), StoreActivity.class);
        intent.putExtra("app_option", 0);
        startActivity(intent);
    }

    @Override
    public void navigateToStreams() {

        Intent intent = new Intent(getActivity(), StoreActivity.class);
        intent.putExtra("app_option", 2);
        startActivity(intent);
    }

    @Override
    public void navigateToWatchfaces() {

        Intent intent = new Intent(getActivity(), StoreActivity.class);
        intent.putExtra("app_option", 1);
        startActivity(intent);
    }

    @Override
    public void populateSlideshowViewPager(RecommendQuery recommendQuery) {

        mSlideList = recommendQuery.getData().getSlides();
        // A slide response counts as one of the callbacks needed before the list is shown.
        mCloudCallsCount ++;

        trySetupList();

    }

    /**
     * Online, this only stores the list and waits for the counted callbacks. Offline, it forces
     * the count to the threshold and builds at once. That build uses whatever mSlideList already
     * holds, such as the single slide from onRecommendedOfflineSlide.
     */
    public void populateStorePlaces(List<StorePlace> storePlaceList){

        mStorePlacesList = storePlaceList;

        if(SharedPreferencesHelper.getIsOfflineMode(getActivity())){
            mCloudCallsCount = CLOUD_CALLS_TO_SHOW_STORE;

            trySetupList();
        }
    }

    /**
     * Runs only once the count equals the threshold. With slides present, it inserts an empty
     * StorePlace at index 0 as the slideshow row, so 3 sections become 4 rows. onItemClick shifts
     * positions to match this.
     */
    private void trySetupList(){
        if(mCloudCallsCount == CLOUD_CALLS_TO_SHOW_STORE) {
            if(mSlideList.size() > 0){
                mStorePlacesList.add(0, new StorePlace());
            }

            mStorePlacesAdapter = new StorePlacesAdapter(getActivity(), mStorePlacesList, mSlideList);
            mListView.setAdapter(mStorePlacesAdapter);
        }
    }

    @Override
    public void populateImageList(LoadedStoreAppsEvent response) {

        // The count rises even for a null response, so a failed image load still counts toward
        // showing the list. The sections then appear without images.
        mCloudCallsCount ++;

        if(response == null){

            trySetupList();

        } else {

            StoreElement storeElement1;
            StoreElement storeElement2;
            StoreElement storeElement3;

            // Only the first three apps are read, so the response must hold at least three.
            storeElement1 = response.getStoreElements().getData().getApps().get(0);
            storeElement2 = response.getStoreElements().getData().getApps().get(1);
            storeElement3 = response.getStoreElements().getData().getApps().get(2);

            StorePlace storePlace;

            // The option picks the section to update: WATCHFACE index 0, STREAM 1, APP 2. These
            // indices are valid only before trySetupList inserts the slideshow row at index 0.
            switch (response.getOption()) {
                case WATCHFACE:

                    storePlace = mStorePlacesList.get(0);

                    storePlace.setImageUrl1(storeElement1.getImgURL());
                    storePlace.setImageUrl2(storeElement2.getImgURL());
                    storePlace.setImageUrl3(storeElement3.getImgURL());

                    // The section is flagged new if any of its three apps is new. The flag is only
                    // ever set to true here, never cleared.
                    if(storeElement1.getNewInStore() || storeElement2.getNewInStore() || storeElement3.getNewInStore()){
                        storePlace.setNewInStore(true);
                    }

                    mStorePlacesList.set(0, storePlace);

                    break;
                case STREAM:

                    storePlace = mStorePlacesList.get(1);

                    storePlace.setImageUrl1(storeElement1.getImgURL());
                    storePlace.setImageUrl2(storeElement2.getImgURL());
                    storePlace.setImageUrl3(storeElement3.getImgURL());

                    if(storeElement1.getNewInStore() || storeElement2.getNewInStore() || storeElement3.getNewInStore()){
                        storePlace.setNewInStore(true);
                    }

                    mStorePlacesList.set(1, storePlace);


                    break;
                case APP:

                    storePlace = mStorePlacesList.get(2);

                    storePlace.setImageUrl1(storeElement1.getImgURL());
                    storePlace.setImageUrl2(storeElement2.getImgURL());
                    storePlace.setImageUrl3(storeElement3.getImgURL());

                    if(storeElement1.getNewInStore() || storeElement2.getNewInStore() || storeElement3.getNewInStore()){
                        storePlace.setNewInStore(true);
                    }

                    mStorePlacesList.set(2, storePlace);


                    break;
                default:
                    break;
            }

            trySetupList();
        }

    }

    /**
     * An empty slide list still counts as a callback. It also makes trySetupList skip the
     * slideshow row.
     */
    @Override
    public void hideSlider() {

        mCloudCallsCount ++;

        mSlideList = new ArrayList<>();
        trySetupList();
    }

    /**
     * The null check covers calls after ButterKnife.unbind has cleared the banner view.
     */
    public void handleLinkStateChanged(LinkStateChangedEvent event){

        if(mLinkStateImage != null) {
            setUpLinkLostState();

            mLinkStateImage.invalidate();
        }
    }

    /**
     * Neither raises the count nor builds the list. The slide appears only when a later
     * trySetupList runs, for example from populateStorePlaces in offline mode.
     */
    @Override
    public void onRecommendedOfflineSlide(RecommendSlide recommendSlide){

        List<RecommendSlide> recommendSlideList = new ArrayList<>();
        recommendSlideList.add(recommendSlide);

        mSlideList = recommendSlideList;
    }

    /**
     * Connected: the banner is hidden, unless offline mode is on and the prefs_offline_badge
     * preference is false, in which case it shows the offline text. Not connected: it shows the
     * link-lost text.
     */
    private void setUpLinkLostState(){
        if(Helpers.isWatchConnected() && mLinkStateImage != null){
            mLinkStateImage.setVisibility(View.INVISIBLE);

            if(SharedPreferencesHelper.getIsOfflineMode(getActivity()) && !SharedPreferencesHelper.getBooleanPreference("prefs_offline_badge", false, getActivity())){
                mLinkStateImage.setVisibility(View.VISIBLE);
                mLinkStateImage.setText(R.string.offline_mode);
            }

        }else{
            mLinkStateImage.setVisibility(View.VISIBLE);
            mLinkStateImage.setText(getString(R.string.link_lost));
        }
    }

    /**
     * Callback method to be invoked when an item in this AdapterView has
     * been clicked.
     * <p/>
     * Implementers can call getItemAtPosition(position) if they need
     * to access the data associated with the selected item.
     *
     * @param parent   The AdapterView where the click happened.
     * @param view     The view within the AdapterView that was clicked (this
     *                 will be a view provided by the adapter)
     * @param position The position of the view in the adapter.
     * @param id       The row id of the item that was clicked.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // With a slideshow row, list position 1 maps to 0 (watchfaces). The slideshow row itself
        // maps to -1 and falls to default, so tapping it navigates nowhere.
        int pos = position;
        if(mSlideList.size() > 0){
            pos --;
        }

        switch (pos){

            case 0:
                navigateToWatchfaces();
                AnalyticsHelper.logEvent(getActivity(),
                        AnalyticsHelper.AnalyticsCategory.ANALYTICS_CATEGORY_SCREEN,
                        AnalyticsHelper.AnalyticsAction.ANALYTICS_ACTION_CHANGED,
                        AnalyticsHelper.AnalyticsLabel.ANALYTICS_LABEL_STORE_WATCHFACE);
                break;

            case 1:
                navigateToStreams();
                AnalyticsHelper.logEvent(getActivity(),
                        AnalyticsHelper.AnalyticsCategory.ANALYTICS_CATEGORY_SCREEN,
                        AnalyticsHelper.AnalyticsAction.ANALYTICS_ACTION_CHANGED,
                        AnalyticsHelper.AnalyticsLabel.ANALYTICS_LABEL_STORE_STREAMS);
                break;

            case 2:
                navigateToApps();
                AnalyticsHelper.logEvent(getActivity(),
                        AnalyticsHelper.AnalyticsCategory.ANALYTICS_CATEGORY_SCREEN,
                        AnalyticsHelper.AnalyticsAction.ANALYTICS_ACTION_CHANGED,
                        AnalyticsHelper.AnalyticsLabel.ANALYTICS_LABEL_STORE_APPLICATIONS);
                break;

            default:
                break;
        }
    }

    /**
     * ButterKnife wires this through the view binder's debouncing listener on the search button.
     */
    @OnClick(R.id.fab_search)
    public void goToSearch(){
        Intent intent = new Intent(getActivity(), StoreSearchActivity.class);
        startActivity(intent);
    }

    @Subscribe
    public void handleLanguageFileProgress(LanguageFileProgress event){

        // The difference is zero when the current packet equals the total, meaning the upload is
        // complete. The banner then goes back to its hidden link-lost state, or to offline mode
        // under the same preference test as setUpLinkLostState.
        if(event.getTotalPackets() - event.getCurrentPackage() == 0){
            mLinkStateImage.setVisibility(View.INVISIBLE);
            mLinkStateImage.setText(getString(R.string.link_lost));

            if(SharedPreferencesHelper.getIsOfflineMode(getActivity()) && !SharedPreferencesHelper.getBooleanPreference("prefs_offline_badge", false, getActivity())){
                mLinkStateImage.setVisibility(View.VISIBLE);
                mLinkStateImage.setText(R.string.offline_mode);
            }
        }else{

            mLinkStateImage.setVisibility(View.VISIBLE);

            float currentApp = event.getCurrentPackage();
            // currentApp is a float, so the division keeps its fraction. For example, packet 30 of
            // 120 gives 30 / 120 * 100 = 25, shown as ": 25%" after the update text.
            currentApp = ( currentApp  / event.getTotalPackets() * 100);

            mLinkStateImage.setText(getString(R.string.update_language_watch) + ": " + (int)currentApp+"%");
        }
    }
}
