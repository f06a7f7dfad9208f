package newsserver;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Each test class starts with the news-server stand-in's data fresh, and no test ends while a request of its own
 * to the stand-in is still unanswered (surefire listener, see pom.xml).
 */
@RunListener.ThreadSafe
public class FreshServerListener extends RunListener {

    @Override
    public void testSuiteStarted(Description description) {
        if (description.getTestClass() != null) {
            NewsServer.reset();
        }
    }

    @Override
    public void testFinished(Description description) {
        NewsServer.awaitQuiet();
    }
}
