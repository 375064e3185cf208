/*
 * Builds one settings-update payload for the watch from the user settings a caller has marked as
 * changed, and carries those settings across processes as a Parcelable. A short field counts as
 * changed when it is not -1, the name when it is non-null, and each boolean only when its paired
 * dirty flag is set. getTransferMessages first sizes the payload through getChangedSettingsCount,
 * which fills mBufferSize, then hands that size to getChangedSettings, which writes a count byte
 * followed by type/value pairs. writeToParcel and the Parcel constructor must keep the same field
 * order for the round trip to work.
 */
package com.jalveza.android.service.ble.queue.commands;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalveza.android.VectorApplication;
import com.jalveza.android.events.SettingsSyncedToWatchEvent;
import com.jalveza.android.service.ble.messages.BaseMessage;
import com.jalveza.android.service.ble.messages.BtMessage;
import com.jalveza.android.service.ble.messages.DataMessage;
import com.jalveza.android.service.ble.queue.BaseCommand;
import com.jalveza.android.utils.ByteManipulationUtils;
import com.jalveza.android.utils.Constants;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SyncSettingsCommand extends BaseCommand {

    /**
     * Recreates commands through the protected Parcel constructor, so the read order there must
     * match writeToParcel.
     */
    public static final Parcelable.Creator<SyncSettingsCommand> CREATOR = new Parcelable.Creator<SyncSettingsCommand>() {
        @Override
        public SyncSettingsCommand createFromParcel(Parcel in) {
            return new SyncSettingsCommand(in);
        }

        @Override
        public SyncSettingsCommand[] newArray(int size) {
            return new SyncSettingsCommand[size];
        }
    };
    private final static Logger log = LoggerFactory.getLogger(SyncSettingsCommand.class);

    /**
     * Message header passed to the superclass only by the Parcel constructor.
     */
    private static final BaseMessage BASE = new BaseMessage(BaseMessage.BleMessageType.MESSAGE_CONTROL_SETTINGS.getValue(), (short) 0);
    /**
     * Each short is sent only when it differs from -1, so -1 means unchanged; the payload carries
     * only its low 8 bits, so 200 goes out as 0xC8.
     */
    private short age, gender, weight, height, unitSystem, hourMode;
    private String name;
    /**
     * Each boolean setting is paired with a dirty flag, and the value reaches the payload only
     * when that flag is true.
     */
    private boolean morningGreet, isDirtyMorningGreet;
    private boolean autoDiscreet, isDirtyAutoDiscreet;
    private boolean autoSleep, isDirtyAutoSleep;
    private boolean dropMode, isDirtyDropMode;
    private boolean isDndOn, isDirtyDnd;
    private boolean isGlanceOn, isDirtyGlance;

    /**
     * Byte length of the type/value pairs, not counting the leading count byte;
     * getChangedSettingsCount fills it and getTransferMessages passes it on straight away, so it
     * only holds between those two calls.
     */
    private int mBufferSize;

    /**
     * Gives each new command a random UUID, which writeToParcel carries across so a recreated copy
     * keeps the same identity.
     */
    public SyncSettingsCommand() {
        super();
        setUuid(UUID.randomUUID());
    }

    /**
     * Returns null, not an empty list, when nothing changed; otherwise a list with one DataMessage
     * holding the whole payload. The SettingsSyncedToWatchEvent is posted as soon as that message
     * is built.
     */
    @Override
    public List<BtMessage> getTransferMessages() {

        log.debug("BLE COMMANDS: sync_settings_command");

        List<BtMessage> transferMessages = null;

        // getChangedSettingsCount resets and sums this again, and getChangedSettings must receive
        // the value from that call.
        mBufferSize = 0;
        // The count comes back as a byte; with thirteen possible settings it stays between 0 and
        // 13.
        int changedSettingsCount = (int) getChangedSettingsCount();

        if (changedSettingsCount > 0) {

            // Example: only age and name "Ann" set gives mBufferSize 2 + (2 + 3) = 7, so 8 bytes:
            // count 2, name type, 3, 'A', 'n', 'n', age type, age.
            byte[] settings = getChangedSettings(changedSettingsCount, mBufferSize);

            log.debug("BLE COMMANDS: settings = " + ByteManipulationUtils.byteArrayToString(settings));

            DataMessage dataMessage = new DataMessage(getCommandBase(), settings);

            transferMessages = new ArrayList<>();
            transferMessages.add(dataMessage);

            VectorApplication.getEventBus().post(new SettingsSyncedToWatchEvent());

        } else {
            log.debug("No changes where found in user settings.");
        }

        return transferMessages;
    }

    /**
     * Counts the settings getChangedSettings will write and sums their encoded size into
     * mBufferSize: 2 bytes (type plus value) per setting, and 2 plus the encoded byte length for
     * the name. Its conditions must match those in getChangedSettings one for one, or the buffer
     * there overflows or ends in unused zero bytes.
     */
    private byte getChangedSettingsCount() {

        int count = 0;
        mBufferSize = 0;
        if (age != -1) {
            log.debug("SYNC SETTINGS: age = " + age);
            count++;
            mBufferSize += 2;
        }

        if (gender != -1) {
            log.debug("SYNC SETTINGS: gender = "+gender);
            count++;
            mBufferSize += 2;
        }

        if (weight != -1) {
            log.debug("SYNC SETTINGS: weight = "+weight);
            count++;
            mBufferSize += 2;
        }

        if (height != -1) {
            log.debug("SYNC SETTINGS: height = "+height);
            count++;
            mBufferSize += 2;
        }

        if (unitSystem != -1) {
            log.debug("SYNC SETTINGS: unit system = "+unitSystem);
            count++;
            mBufferSize += 2;
        }

        if(hourMode != -1) {
            log.debug("SYNC SETTINGS: hourMode = " + hourMode);
            count ++;
            mBufferSize += 2;
        }

        if (name != null) {
            log.debug("SYNC SETTINGS: name = " + name);
            count++;
            // Uses the same getBytes() call as getChangedSettings, so the counted length equals
            // the bytes written; multibyte characters count by bytes, not chars.
            mBufferSize += 2 + name.getBytes().length;
        }

        if(isDirtyMorningGreet) {
            log.debug("SYNC SETTINGS: morning greet");
            count++;
            mBufferSize += 2;
        }

        if(isDirtyAutoDiscreet) {
            log.debug("SYNC SETTINGS: auto discreet");
            count++;
            mBufferSize += 2;
        }

        if(isDirtyAutoSleep) {
            log.debug("SYNC SETTINGS: auto sleep");
            count++;
            mBufferSize += 2;
        }

        if(isDirtyDropMode) {
            log.debug("SYNC SETTINGS: drop mode");
            count++;
            mBufferSize += 2;
        }

        if(isDirtyDnd) {
            log.debug("SYNC SETTINGS: dnd");
            count++;
            mBufferSize += 2;
        }

        if(isDirtyGlance) {
            log.debug("SYNC SETTINGS: glance");
            count++;
            mBufferSize += 2;
        }

        return (byte) count;
    }

    /**
     * Writes the count byte, then each changed setting as a type byte from Constants.SettingsType
     * followed by one value byte; the name alone is type, length byte, then its bytes. The array
     * holds bufferLenght + 1 bytes, and ByteBuffer.put throws BufferOverflowException if more are
     * written. The name is written first although it is counted seventh; write order does not
     * change the total size.
     */
    private byte[] getChangedSettings(int changeCount, int bufferLenght) {

        ByteBuffer data = ByteBuffer.allocate(bufferLenght + 1).order(ByteOrder.LITTLE_ENDIAN);
        data.put((byte) changeCount);


        if (name != null) {
            log.debug("Changed settings to sync to watch. Allocated = " + (bufferLenght + 1) + ". Name field: 2 + " + name.getBytes().length);
            data.put((byte) Constants.SettingsType.SETTING_TYPE_NAME.getValue());
            // The length occupies one byte, and the name bytes follow directly with no terminator.
            data.put((byte) name.getBytes().length);
            data.put(name.getBytes());
        }


        if (age != -1) {
            log.debug("Changed settings to sync to watch. Allocated = " + (bufferLenght + 1) + ". Age field: 2");
            data.put((byte) Constants.SettingsType.SETTING_TYPE_AGE.getValue());
            data.put((byte) age);
        }

        if (gender != -1) {
            log.debug("Changed settings to sync to watch. Allocated = " + (bufferLenght + 1) + ". Gender field: 2");
            data.put((byte) Constants.SettingsType.SETTING_TYPE_GENDER.getValue());
            data.put((byte) gender);
        }

        if (weight != -1) {
            log.debug("Changed settings to sync to watch. Allocated = " + (bufferLenght + 1) + ". Weight field: 2");
            data.put((byte) Constants.SettingsType.SETTING_TYPE_WEIGHT.getValue());
            data.put((byte) weight);
        }

        if (height != -1) {
            log.debug("Changed settings to sync to watch. Allocated = " + (bufferLenght + 1) + ". Height field: 2");
            data.put((byte) Constants.SettingsType.SETTING_TYPE_HEIGHT.getValue());
            data.put((byte) height);
        }

        if (unitSystem != -1) {
            log.debug("Changed settings to sync to watch. Allocated = " + (bufferLenght + 1) + ". Unit sys field: 2");
            data.put((byte) Constants.SettingsType.SETTING_TYPE_UNIT_SYSTEM.getValue());
            data.put((byte) unitSystem);
        }

        if(hourMode != -1) {
            log.debug("Changed settings to sync to watch. Allocated = " + (bufferLenght + 1) + ". T unit field: 2");
            data.put((byte) Constants.SettingsType.SETTING_TYPE_HOUR_MODE.getValue());
            data.put((byte) hourMode);
        }

        // Booleans are written as their type byte followed by 1 for true or 0 for false.
        if(isDirtyMorningGreet) {
            log.debug("Changed settings to sync to watch. Allocated = " + (bufferLenght + 1) + ". Morning greet field: 2");
            if(morningGreet) {
                data.put((byte) Constants.SettingsType.SETTING_TYPE_MORNING_GREET_ENABLE.getValue());
                data.put((byte) 1);
            } else {
                data.put((byte) Constants.SettingsType.SETTING_TYPE_MORNING_GREET_ENABLE.getValue());
                data.put((byte) 0);
            }
        }

        if(isDirtyAutoDiscreet) {
            log.debug("Changed settings to sync to watch. Allocated = " + (bufferLenght + 1) + ". Auto discreet field: 2");
            if(autoDiscreet) {
                data.put((byte) Constants.SettingsType.SETTING_TYPE_AUTO_DISCREET_ENABLE.getValue());
                data.put((byte) 1);
            } else {
                data.put((byte) Constants.SettingsType.SETTING_TYPE_AUTO_DISCREET_ENABLE.getValue());
                data.put((byte) 0);
            }
        }

        if(isDirtyAutoSleep) {
            log.debug("Changed settings to sync to watch. Allocated = " + (bufferLenght + 1) + ". Auto sleep field: 2");
            if(autoSleep) {
                data.put((byte) Constants.SettingsType.SETTING_TYPE_AUTO_SLEEP_ENABLE.getValue());
                data.put((byte) 1);
            } else {
                data.put((byte) Constants.SettingsType.SETTING_TYPE_AUTO_SLEEP_ENABLE.getValue());
                data.put((byte) 0);
            }
        }

        if(isDirtyDropMode) {
            log.debug("Changed settings to sync to watch. Allocated = " + (bufferLenght + 1) + ". Drop mode field: 2");
            if(dropMode) {
                data.put((byte) Constants.SettingsType.SETTING_TYPE_DROP_MODE.getValue());
                data.put((byte) 1);
            } else {
                data.put((byte) Constants.SettingsType.SETTING_TYPE_DROP_MODE.getValue());
                data.put((byte) 0);
            }
        }

        if(isDirtyDnd) {
            log.debug("Changed settings to sync to watch. Allocated = " + (bufferLenght + 1) + ". Dnd field: " + isDndOn);
            if(isDndOn) {
                data.put((byte) Constants.SettingsType.SETTING_DND.getValue());
                data.put((byte) 1);
            } else {
                data.put((byte) Constants.SettingsType.SETTING_DND.getValue());
                data.put((byte) 0);
            }
        }

        if(isDirtyGlance) {
            log.debug("Changed settings to sync to watch. Allocated = " + (bufferLenght + 1) + ". Dnd field: " + isGlanceOn);
            if(isGlanceOn) {
                data.put((byte) Constants.SettingsType.SETTING_GLANCE.getValue());
                data.put((byte) 1);
            } else {
                data.put((byte) Constants.SettingsType.SETTING_GLANCE.getValue());
                data.put((byte) 0);
            }
        }

        // array() returns the whole backing array whatever the position, so the result is always
        // bufferLenght + 1 bytes long.
        return data.array();
    }

    /**
     * Pass -1 to leave this setting out of the payload; any other value, 0 included, is sent.
     */
    public void setAge(short age) {
        this.age = age;
    }

    public void setGender(short gender) {
        this.gender = gender;
    }

    public void setWeight(short weight) {
        this.weight = weight;
    }

    public void setHeight(short height) {
        this.height = height;
    }

    public void setUnitSystem(short unitSystem) {
        this.unitSystem = unitSystem;
    }

    public void setHourMode(short hourMode) {
        this.hourMode = hourMode;
    }

    /**
     * A null name is left out; an empty string is still sent as its type byte with length 0.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Only stores the value; it is sent once setDirtyMorningGreet(true) has also been called, and
     * the other boolean setters below pair with their dirty flags the same way.
     */
    public void setMorningGreet(boolean morningGreet) {
        this.morningGreet = morningGreet;
    }

    public void setAutoDiscreet(boolean autoDiscreet) {
        this.autoDiscreet = autoDiscreet;
    }

    public void setAutoSleep(boolean autoSleep) {
        this.autoSleep = autoSleep;
    }

    public void setDropMode(boolean dropMode) {
        this.dropMode = dropMode;
    }

    public void setDndOn(boolean dndOn) {
        isDndOn = dndOn;
    }

    public void setGlanceOn(boolean glanceOn) {
        isGlanceOn = glanceOn;
    }

    /**
     * Decides whether morningGreet is written to the payload and counted in its size.
     */
    public void setDirtyMorningGreet(boolean dirtyMorningGreet) {
        isDirtyMorningGreet = dirtyMorningGreet;
    }

    public void setDirtyAutoDiscreet(boolean dirtyAutoDiscreet) {
        isDirtyAutoDiscreet = dirtyAutoDiscreet;
    }

    public void setDirtyAutoSleep(boolean dirtyAutoSleep) {
        isDirtyAutoSleep = dirtyAutoSleep;
    }

    public void setDirtyDropMode(boolean dirtyDropMode) {
        isDirtyDropMode = dirtyDropMode;
    }

    public void setDirtyDnd(boolean dirtyDnd) {
        isDirtyDnd = dirtyDnd;
    }

    public void setDirtyGlance(boolean dirtyGlance) {
        isDirtyGlance = dirtyGlance;
    }

    /**
     * Reads fields in the order writeToParcel writes them: six ints narrowed to short, twelve flag
     * bytes, the name behind its marker int, then the UUID behind its marker int. The header,
     * MEDIUM priority and current time are fixed here, not read from the parcel.
     */
    protected SyncSettingsCommand(Parcel in) {

        super(BASE, Priority.MEDIUM, System.currentTimeMillis());
        this.age = (short) in.readInt();
        this.gender = (short) in.readInt();
        this.weight = (short) in.readInt();
        this.height = (short) in.readInt();
        this.unitSystem = (short) in.readInt();
        this.hourMode = (short) in.readInt();
        this.isDirtyMorningGreet = in.readByte() == 1;
        this.morningGreet = in.readByte() == 1;
        this.isDirtyAutoDiscreet = in.readByte() == 1;
        this.autoDiscreet = in.readByte() == 1;
        this.isDirtyAutoSleep = in.readByte() == 1;
        this.autoSleep = in.readByte() == 1;
        this.isDirtyDropMode = in.readByte() == 1;
        this.dropMode = in.readByte() == 1;
        this.isDirtyDnd = in.readByte() == 1;
        this.isDndOn = in.readByte() == 1;
        this.isDirtyGlance = in.readByte() == 1;
        this.isGlanceOn = in.readByte() == 1;

        // Any positive marker means a string follows, so an empty name written with marker 1 comes
        // back as empty, not null.
        int strLength = in.readInt();
        if(strLength > 0) {
            this.name = in.readString();
        } else {
            this.name = null;
        }

        // With no marker no UUID is set here, and only an error is logged.
        int isUuidExisting = in.readInt();
        if (isUuidExisting == 1) {
            String readUuid = in.readString();
            setUuid(UUID.fromString(readUuid));
        } else {
            log.error("UUID missing in Sync settings");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must match the Parcel constructor; shorts are widened to ints, so -1 survives the
     * round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(age);
        dest.writeInt(gender);
        dest.writeInt(weight);
        dest.writeInt(height);
        dest.writeInt(unitSystem);
        dest.writeInt(hourMode);
        dest.writeByte((byte) (isDirtyMorningGreet ? 1 : 0));
        dest.writeByte((byte) (morningGreet ? 1 : 0));
        dest.writeByte((byte) (isDirtyAutoDiscreet ? 1 : 0));
        dest.writeByte((byte) (autoDiscreet ? 1 : 0));
        dest.writeByte((byte) (isDirtyAutoSleep ? 1 : 0));
        dest.writeByte((byte) (autoSleep ? 1 : 0));
        dest.writeByte((byte) (isDirtyDropMode ? 1 : 0));
        dest.writeByte((byte) (dropMode ? 1 : 0));
        dest.writeByte((byte) (isDirtyDnd ? 1 : 0));
        dest.writeByte((byte) (isDndOn ? 1 : 0));
        dest.writeByte((byte) (isDirtyGlance ? 1 : 0));
        dest.writeByte((byte) (isGlanceOn ? 1 : 0));

        if(name == null) {
            dest.writeInt(0);
        } else {
            // a positive marker so an empty name is still read back
            dest.writeInt(1);
            dest.writeString(name);
        }

        // Writes marker 1 and the UUID string, or marker 0 alone, which the Parcel constructor
        // checks before reading.
        if(getUuid() != null) {
            dest.writeInt(1);
            dest.writeString(getUuid().toString());
        } else {
            dest.writeInt(0);
        }
    }
}
