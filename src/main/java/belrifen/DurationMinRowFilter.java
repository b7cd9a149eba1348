/*
 * Row filter that keeps rows whose Integer in column 9 is at least the threshold; with 50, a row
 * holding 50 stays and 49 is dropped.
 */
package belrifen;

import javax.swing.RowFilter;

final class DurationMinRowFilter extends RowFilter {
	private Integer threshold;

	DurationMinRowFilter(ProxyCatcher controller, Integer threshold) {
		super();
		this.threshold = threshold;
	}
	
	
	public final boolean include(RowFilter.Entry info) {
		Integer check = (Integer) info.getValue(9);
		if (check >= this.threshold) return true;
		return false;
	}
}
