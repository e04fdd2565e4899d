/*
 * Runnable posted when link polling runs out of attempts; it keeps no state and does nothing.
 */
package app.login;

public class NoOpTask implements Runnable {
    public NoOpTask(LinkAccountTask owner) {
    }

    @Override
    public void run() {
      // Nothing to do
    }
}
