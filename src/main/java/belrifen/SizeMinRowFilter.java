/*
 * Row filter that keeps rows whose Integer in column 2 is at least the threshold; with 100, a row
 * holding 100 stays and 99 is dropped.
 */
package belrifen;

import javax.swing.RowFilter;

final class SizeMinRowFilter extends RowFilter {
	private Integer threshold;

	SizeMinRowFilter(ProxyCatcher controller, Integer threshold) {
		super();
		this.threshold = threshold;
	}


	public final boolean include(RowFilter.Entry info) {
		Integer check = ((Integer) info.getValue(2));
		if (check >= this.threshold) return true;
		return false;
	}
}
