/*
 * Each view supplies its parent SWT Shell and displays error messages.
 */
package cn.fendatia.shouyinbao.ui.contract.base;

import org.eclipse.swt.widgets.Shell;

public interface IView {

	Shell provideParent();

	void showError(String message);
}
