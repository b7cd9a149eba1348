/*
 * Row filter that keeps only rows whose Integer in column 8 equals the threshold, compared by
 * value with equals.
 */
package belrifen;

import javax.swing.RowFilter;

final class EqualsRowFilter extends RowFilter {
	private Integer threshold;

	EqualsRowFilter(ProxyCatcher controller, Integer threshold) {
		super();
		this.threshold = threshold;
	}

	public final boolean include(RowFilter.Entry info) {
		Integer check = (Integer) info.getValue(8);
		return check.equals(this.threshold);
	}
}
