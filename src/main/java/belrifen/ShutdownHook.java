/*
 * When run, calls shutDown on the main frame's custom hook, but only if one is set and enabled at
 * that moment.
 */
package belrifen;

public final class ShutdownHook
        extends Thread {
    private ProxyCatcher mainFrame;

    public ShutdownHook(ProxyCatcher mainFrame) {
        this.mainFrame = mainFrame;
    }

    @Override
    public final void run() {
        if ((mainFrame.hook != null) && mainFrame.customHookEnabled)
            mainFrame.hook.shutDown();
    }
}
