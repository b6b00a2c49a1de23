package and.ksgo.vavo;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;

/**
 * 捆绑推荐窗口，布局rent_dialog_bind：标题、内容、应用名、勾选框和确定按钮
 */
public class BindDialog extends Dialog {
	private View.OnClickListener btnClickListener;
	private CheckBox checkBox;

	public BindDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Context context = getContext();
		String packageName = context.getPackageName();
		// Layout and ids are looked up by name at runtime; a missing name gives resource id 0.
		setContentView(context.getResources().getIdentifier("rent_dialog_bind", "layout", packageName));
		checkBox = (CheckBox) findViewById(context.getResources().getIdentifier("checkBox", "id", packageName));
		// The listener is read only here, so setting one after the first show has no effect.
		findViewById(context.getResources().getIdentifier("dialog_btn_ok", "id", packageName)).setOnClickListener(btnClickListener);
	}

	/**
	 * 确定按钮的点击事件，须在show之前设置
	 */
	public BindDialog setBtnClickListener(View.OnClickListener l) {
		btnClickListener = l;
		return this;
	}

	/**
	 * checkBox is null until onCreate has run, so call this only after show.
	 */
	public boolean getCheckBoxState() {
		return checkBox.isChecked();
	}
}
