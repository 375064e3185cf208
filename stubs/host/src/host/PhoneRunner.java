// Host stand-in: runs each test on a fresh phone. Robolectric keeps one class loader for many tests, so
// the app's static state would outlive its process; here every test gets its own class loader, as each
// start of the app on a phone gets a new process.
package host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.util.concurrent.atomic.AtomicInteger;

public class PhoneRunner extends RobolectricTestRunner {

    private static final AtomicInteger processes = new AtomicInteger();

    public PhoneRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass("host.Process" + processes.incrementAndGet())
                .build();
    }
}
