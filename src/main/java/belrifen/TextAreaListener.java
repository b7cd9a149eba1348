package belrifen;

/**
 * Listener class for our textarea.
 *
 */
final class TextAreaListener implements java.awt.event.FocusListener, java.awt.event.KeyListener, java.awt.event.MouseListener,
  java.awt.event.MouseMotionListener {

  private PacketEditorFrame jf;

  /**
   * True while keyTyped is handling an event. It is only read and written through the synchronized
   * helpers below.
   */
  private boolean keyDown;

  private int caretBeforeKey;

  TextAreaListener(PacketEditorFrame j) {
    jf = j;
    keyDown = false;
  }

  @Override
  public final void focusGained(java.awt.event.FocusEvent fe) {

  }
  @Override
  public final void focusLost(java.awt.event.FocusEvent fe) {

  }
  @Override
  public final void mouseDragged(java.awt.event.MouseEvent me) {

  }
  @Override
  public final void mouseMoved(java.awt.event.MouseEvent me) {

  }
  @Override
  public final void mouseClicked(java.awt.event.MouseEvent me) {

  }
  @Override
  public final void mouseEntered(java.awt.event.MouseEvent me) {

  }
  @Override
  public final void mouseExited(java.awt.event.MouseEvent me) {

  }
  @Override
  public final void mousePressed(java.awt.event.MouseEvent me) {

  }
  @Override
  public final void mouseReleased(java.awt.event.MouseEvent me) {
    // either pressed or drag was made...so check if we need to updated
    // selected items on the table...
    jf.syncTableSelection();
  }

  /**
   * Keeps the caret from before the text area handles the key: its backspace binding runs on key
   * press, before keyTyped.
   */
  @Override
  public final void keyPressed(java.awt.event.KeyEvent ke) {
    caretBeforeKey = jf.textArea.getCaretPosition();
  }

  private synchronized void setKeyDown() {
    keyDown = true;
  }

  private synchronized void setKeyUp() {
    keyDown = false;
  }

  private synchronized boolean isKeyUp() {
    return !keyDown;
  }

  @Override
  public final void keyTyped(java.awt.event.KeyEvent ke) {

    try {
      // wait until the previous key event has been handled...
      while (!isKeyUp()) {
        // Polls every 5 ms until the previous keyTyped has reached its finally block. Only then is
        // the flag claimed for this event.
        Thread.sleep(5);
      }

      setKeyDown();

      // The caret is read before any edit. It is the row index used for inserting or removing, so
      // row n stays paired with the character at position n.
      int k = jf.textArea.getCaretPosition();

      if (ke.getKeyChar() == 226 || ke.getKeyChar() == 227 || ke.getKeyChar() == 224 || ke.getKeyChar() == 225) {
        System.out.println("mylogger " + "rien");
        return ;
      }

      // With Control held, the table is rebuilt from the whole text instead of edited per key. A
      // paste or cut then leaves text and rows in step.
      if (ke.isControlDown()) {
        reloadFromText();
        return;
      }

      // begin by deleting all text that is currently selected.
      if (jf.selectedText != null && (ke.getKeyChar() != 226 && ke.getKeyChar() != 227 && ke.getKeyChar() != 224 && ke.getKeyChar() != 225)) {
        // Removing at selectionStart again and again deletes (selectionEnd - selectionStart) rows,
        // because each removal shifts the next row into that index. For example, start 3 and end 6
        // removes the old rows 3, 4 and 5.
        for (int x = jf.selectionStart; x < jf.selectionEnd; x++) {
          jf.model.removeRow(jf.selectionStart);
        }
        jf.selectedText = null;
        // if the user is selected text and hits backspace or delete, don't update the table!
        if (!(ke.getKeyChar() == 8 || ke.getKeyChar() == 127)) {
          String[] row = new String[4];
          // Only the low 8 bits of the char are kept. A char above 127 gives a negative byte:
          // 233 becomes -23, shown in hex as "e9".
          byte oneByte = (byte) ke.getKeyChar();
          row[0] = "" + jf.selectionStart;      // row zero is the index
          row[1] = "" + oneByte;   // row 1 is the decimal representation of this byte.
          row[2] = "" + Integer.toHexString(oneByte & 0xff);    // row 2 is the hex representation
          row[3] = "" + ke.getKeyChar(); // row 3 is the character
          // finally add this row to the table.
          jf.model.insertRow(jf.selectionStart, row);
        }
        return;
      } else {

        // if the user is selected text and hits backspace or delete, don't update the table!
        if (!(ke.getKeyChar() == 8 || ke.getKeyChar() == 127)) {
          String[] row = new String[4];
          byte oneByte = (byte) ke.getKeyChar();
          row[0] = "" + k;      // row zero is the index
          row[1] = "" + oneByte;   // row 1 is the decimal representation of this byte.
          row[2] = "" + Integer.toHexString(oneByte & 0xff);    // row 2 is the hex representation
          row[3] = "" + ke.getKeyChar(); // row 3 is the character
          // finally add this row to the table.
          jf.model.insertRow(k, row);
        } else if (ke.getKeyChar() == 8) {
          // A backspace at the start of the text deletes nothing, so no row is removed. A k
          // outside the rows throws, and the catch below prints it, while finally still clears
          // the flag.
          if (jf.table.getRowCount() > 0 && caretBeforeKey > 0) {
            jf.model.removeRow(k) ;
          }
        } else if (ke.getKeyChar() == 127) {
          if (jf.table.getRowCount() > 0) {
            jf.model.removeRow(k) ;
          }
        }
      }
      // update the selected items on the table.
      jf.syncTableSelection();

    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // Runs on every path, including the early returns and caught exceptions, so the wait loop
      // of the next key event can proceed.
      setKeyUp();
    }
  }

  private void reloadFromText() {
      // remove the whole table and rebuild
      int size = jf.model.getRowCount();
      for (int x = 0; x < size; x++) {
        // Removing row 0 size times empties the table, since each removal shifts the rest up.
        jf.model.removeRow(0);
      }

      // The text is encoded with the platform default charset, so one multi-byte character yields
      // several rows.
      byte[] currentText = jf.textArea.getText().getBytes();
      for (int x = 0; x < currentText.length; x++) {
          String[] row = new String[4];
          row[0] = "" + x;
          row[1] = "" + currentText[x];
          row[2] = "" + Integer.toHexString(currentText[x] & 0xff);
          row[3] = "" + (char) currentText[x];
          jf.model.addRow(row);
      }

      jf.repaint();
  }

  @Override
  public final void keyReleased(java.awt.event.KeyEvent ke) {
    // either pressed or drag was made...so check if we need to updated
    // selected items on the table...
    jf.syncTableSelection();
  }
}
