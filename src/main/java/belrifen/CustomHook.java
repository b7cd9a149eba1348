/*
 * Contract for user hook code; BelriFen.setCustomHook calls setUp right after storing the hook.
 */
package belrifen;

public interface CustomHook {
	public void setUp();
	public void modifyPacket(BelriFenPacket packet);
	public void shutDown();
}
