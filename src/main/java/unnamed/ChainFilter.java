/*
 * Returns value unchanged unless a next filter is set. When one is set, mode decides whether value
 * is passed on, sometimes after refiltering it through this same filter under another mode.
 */
package unnamed;

public class ChainFilter implements Filter {
	public Filter next;

	public ChainFilter() {
		this.next = null;
	}

	public final int filter(int value, int mode) {
		int result = value;
		if (this.next != null) {
			switch (mode) {
			case 0:
				if (value == 1 || value == -1) {
					result = this.next.filter(value, mode);
				}
				break;
			case 1:
				// Values 0 and 4 go straight to next; any other value goes on only if refiltering
				// under mode 4 yields 4, and otherwise the refiltered value is returned.
				if (value != 0 && value != 4 && (result = this.filter(value, 4)) != 4) {
					break;
				}
				result = this.next.filter(result, mode);
				break;
			case 2:
				if (value == 5) {
					result = this.filter(value, 3);
					break;
				}
				if (value != 4 && value != 0 && (result = this.filter(value, 0)) != 0) {
					break;
				}
				if ((result = this.next.filter(result, mode)) != mode) {
					break;
				}
				result = this.filter(mode, 6);
				break;
			case 3:
				if (value == 5 && (result = this.next.filter(value, mode)) == mode) {
					result = this.filter(mode, 6);
				}
				break;
			case 4:
				if (value == 6 || value == 5 || value == 2) {
					result = this.next.filter(value, mode);
				}
				break;
			default:
				result = this.next.filter(value, mode);
			}
		}
		return result;
	}
}
