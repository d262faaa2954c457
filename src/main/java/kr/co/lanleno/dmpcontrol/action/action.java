package kr.co.lanleno.dmpcontrol.action;

import android.view.View;

import java.lang.ref.WeakReference;

import kr.co.lanleno.dmpcontrol.PhoneManager;
import kr.co.lanleno.dmpcontrol.display.dispView;
import kr.co.lanleno.dmpcontrol.main.adContent;

/**
 * @file action.java
 * @brief 광고 내용 실제 동작을 처리하는 action Base class
 */
public abstract class action {

	private adContent mContent;
	/**
	 * Held weakly so an action never keeps the banner view alive; get() returns null once the view
	 * is collected, so callers check before each use.
	 */
	private WeakReference<dispView> _dispView;

	/**
	 * <pre>
	 * action Generator
	 * </pre>
	 * 
	 * @param c
	 *          adContent
	 */
	protected action(adContent c) {
		mContent = c;
	}

	/**
	 * <pre>
	 * dispView를 weakReference 형태로 생성한다.
	 * </pre>
	 * 
	 * @param view
	 */
	public void setDispView(dispView view) {
		_dispView = new WeakReference<dispView>(view);
	}

	/**
	 * <pre>
	 * weakReference형태로 저장된 dispView를 반환한다.
	 * </pre>
	 * 
	 * @return dispView
	 */
	public dispView getDispView() {
		// setDispView must be called first, because _dispView is null until then.
		return _dispView.get();
	}

	/**
	 * <pre>
	 * action에 설정된 adContent를 반환한다.
	 * </pre>
	 * 
	 * @return adContent
	 */
	public adContent getContent() {
		return mContent;
	}

	/**
	 * <pre>
	 * action의 가상 메소드를 실행시키는 메소드
	 * action에 따라 구현된 doAction을 실행시킨다.
	 * </pre>
	 * 
	 * @param v
	 *          action을 실행한 View( 배너 광고 View )
	 */
	public void execute(View v) {
		// doAction runs first, so the debug line is written only if it returns without throwing.
		doAction(v);
		PhoneManager.Debug("action", "doAction");
	}

	/**
	 * action의 실제 동작을 수행하는 가상 메소드
	 * 
	 * @param v
	 *          action을 실행한 View( 배너 광고 View )
	 */
	protected abstract void doAction(View v);
}
