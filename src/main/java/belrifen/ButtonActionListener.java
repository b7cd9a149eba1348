package belrifen;

/**
 * A class for implementing button listeners.
 *
 */
final class ButtonActionListener implements java.awt.event.ActionListener {
  private ProxyCatcher frame;

  /**
   * Constructor for ButtonActionListener
   * @param f
   *            the main frame
   */
  ButtonActionListener(ProxyCatcher f) {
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
