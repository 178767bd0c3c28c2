package cn.fendatia.rxbus;

import io.reactivex.functions.Consumer;

import org.eclipse.swt.widgets.Display;

public abstract class EventSubscriber<T> implements Consumer<T> {

	/**
	 * Hands the received message to the SWT UI thread.
	 */
	@Override
	public void accept(final T msg) throws Exception {
		// Returns at once; _onNext later runs on the UI thread, in arrival order.
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				_onNext(msg);

			}
		});

	}

	public abstract void _onNext(T msg);

}
