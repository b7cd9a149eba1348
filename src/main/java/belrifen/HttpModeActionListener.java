package belrifen;

/**
 * Http Proxy radio button listener that refreshes the mode options.
 *
 */
final class HttpModeActionListener implements java.awt.event.ActionListener {
  /**
   * Set once in the constructor; with a null frame every click would throw.
   */
  private ProxyCatcher frame;

  /**
   * Constructor for HttpModeActionListener
   * @param f
   *            the main frame
   */
  HttpModeActionListener(ProxyCatcher f) {
    frame = f;
  }

  /**
   * Every button wired to this listener causes the same mode refresh, whichever button fired.
   */
  @Override
  public final void actionPerformed(java.awt.event.ActionEvent ae) {
   frame.updateModeOptions();
  }
}
