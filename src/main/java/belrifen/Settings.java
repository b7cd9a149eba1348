/*
 * Empty type, used by PacketEditorFrame to hold ProxyCatcher.captureState.
 */
package belrifen;

public final class Settings {
	
}
