package newsserver;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/** Each test class starts with the news-server stand-in's data fresh (surefire listener, see pom.xml). */
@RunListener.ThreadSafe
public class FreshServerListener extends RunListener {

    @Override
    public void testSuiteStarted(Description description) {
        if (description.getTestClass() != null) {
            NewsServer.reset();
        }
    }
}
