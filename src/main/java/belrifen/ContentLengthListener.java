/*
 * Recomputes the Content-Length header in a packet editor. It counts the bytes after the header
 * end, writes that count in place of the old value and selects it in the text. It then rebuilds
 * the byte table from the new text, so syncTableSelection maps the selection onto current rows.
 */
package belrifen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ContentLengthListener implements ActionListener {
	private PacketEditorFrame frame;

	ContentLengthListener(PacketEditorFrame frame) {
		super();
		this.frame = frame;
	}


	public final void actionPerformed(ActionEvent evt) {
		String newText = null;
		PacketEditorFrame packetFrame = frame;
		newText = packetFrame.textArea.getText();
		int clIndex = newText.indexOf("Content-Length:");
		if (clIndex>=0){
			// 15 is the length of "Content-Length:", so the value starts right after the colon.
			int clStartValue = clIndex + 15;
			int endIndex = newText.indexOf(""+HttpUtil.carriageReturn+HttpUtil.lineFeed, clStartValue);
			int valueOfContentLength = -1;
			byte[] textBytes = newText.getBytes();
			int he = HttpUtil.findHeaderEnd(textBytes);
			// Without a blank line ending the headers there is no body to count.
			if (he < 0) return;
			// Counts the bytes after the header end; for 120 bytes with he 100 the value is 20.
			valueOfContentLength = textBytes.length-he;
			// Everything from the colon to the CRLF becomes a space and the new count, so
			// "Content-Length: 5" followed by CRLF becomes "Content-Length: 20" followed by CRLF.
			newText = newText.substring(0, clStartValue)+" "+valueOfContentLength+ newText.substring(endIndex, newText.length());
			packetFrame.textArea.setText(newText);
			packetFrame.textArea.setSelectionStart(clStartValue);
			packetFrame.textArea.setSelectionEnd(endIndex);
			packetFrame.textArea.requestFocus();
			// Old rows are all removed before the new bytes are added, keeping one row per byte of
			// the edited text.
			while (packetFrame.model.getRowCount()>0){
				packetFrame.model.removeRow(0);
			}
			byte[] bts = packetFrame.textArea.getText().getBytes();
			for (int i=0;i<bts.length;i++){
				String[] rowData = new String[4];
				rowData[0] = ""+i;
				rowData[1] = ""+bts[i];
				rowData[2] = ""+Integer.toHexString(bts[i] & 0xff);
				rowData[3] = ""+(char)bts[i];
				packetFrame.model.addRow(rowData);
			}
			packetFrame.repaint();
			packetFrame.syncTableSelection();
		}
	}
}
