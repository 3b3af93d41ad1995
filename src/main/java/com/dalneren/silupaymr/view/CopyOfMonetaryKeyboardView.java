/*
 * A custom amount keypad that builds a decimal amount in an EditText and can add several amounts
 * together. "+" moves the current entry into the expression line. The commit key either works out
 * a pending sum or passes the amount to OnCommitListener. init must be called after construction,
 * because it inflates the layout, adds the two-fraction-digit limit and registers this view for
 * every id in R.array.digit_buttons. isDecimal and isBegining record whether a dot has been typed
 * and whether the next digit replaces the display.
 */
package com.dalneren.silupaymr.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalneren.silupaymr.log.Logger;
import com.spaytone.mr.R;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * 金额键盘页面
 * 
 * 
 */
public class CopyOfMonetaryKeyboardView extends RelativeLayout implements
		View.OnClickListener {

	/**
	 * Limits the integer part to 8 digits; the dot key is also refused once the whole entry has 8
	 * characters.
	 */
	private static final int MAX_LENGTH = 8;

	private TextView calculatView;
	private EditText amountDisplay;
	private TextView commit;
	private Vibrator vibrator;// 震动
	private boolean isDecimal = false; // 是否有小数点
	private boolean isBegining = true; // 第一次输入并且没有被删除
	private OnCommitListener listener;
	private Context context;

	public CopyOfMonetaryKeyboardView(Context context) {
		super(context);
		this.context = context;
	}

	public CopyOfMonetaryKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public void init(OnCommitListener listener) {
		this.listener = listener;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.money_keybord, this);

		calculatView = (TextView) this.findViewById(R.id.cacul);
		commit = (TextView) this.findViewById(R.id.swipcard);
		amountDisplay = (EditText) this.findViewById(R.id.amount);

		amountDisplay.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				String temp = s.toString();
				int posDot = temp.indexOf(".");
				// A dot at index 0, or no dot at all, is left alone. Otherwise a third fraction
				// digit is removed; for "12.345" the dot is at 2 and 6 - 2 = 4 > 3, so index 5 is
				// deleted, leaving "12.34".
				if (posDot <= 0){
				}else if (temp.length() - posDot > 3) {
					s.delete(posDot + 3, posDot + 4);
				}
			}
		});
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		TypedArray digitButtons = getResources().obtainTypedArray(R.array.digit_buttons);
		for (int i = 0; i < digitButtons.length(); i++) {
			setOnClickListener(this, digitButtons.getResourceId(i, 0));
		}
		digitButtons.recycle();
	}

	@Override
	public void onClick(View v) {
		// The cursor is read before any setText below moves it, and digits are inserted at this
		// position.
		int cursor = amountDisplay.getSelectionStart();

		switch (v.getId()) {
		case R.id.swipcard:
			vibrator.vibrate(50);
			String amount = calculatView.getText().toString();
			// A pending expression such as "1.5+" with the display at "2" becomes "1.5+2". It sums
			// to 3.5, shows "1.5+2=" and switches the commit label back.
			if (amount.contains("+") && amount.endsWith("+")) {
				amount += amountDisplay.getText().toString();
				amountDisplay.setText(calculate(amount));
				calculatView.setText(amount + "=");
				switchCommitBtn();
			}else{
				listener.onCommit(amountDisplay.getText().toString());
			}
			break;

		case R.id.dot: // .
			// After a result has been shown, a dot starts a fresh entry from "0".
			if (calculatView.getText().toString().contains("=")) {
				cleanKeyboardView();
				amountDisplay.setText("0");
			}

			if (!isDecimal && amountDisplay.getText().toString().length() < MAX_LENGTH && !isBegining) {
				// The dot goes in as a key event, so the EditText places it at its own cursor.
				amountDisplay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PERIOD));
				isDecimal = true;
			}
			break;

		case R.id.plus: // +
			String mAmount = amountDisplay.getText().toString();
			if (!TextUtils.isEmpty(mAmount)) {
				// After a result, the displayed amount starts a new expression instead of being
				// added to the finished one.
				if (calculatView.getText().toString().contains("=")) {
					calculatView.setText(mAmount + "+");
				} else {
					calculatView.setText(calculatView.getText() + mAmount + "+");
				}
				isDecimal = false;
				amountDisplay.setText("");
				isBegining = true;
				switchCommitBtn();
			}
			break;
			
		// These keys are registered but do nothing here.
		case R.id.alipay:
		case R.id.tenpay:
		case R.id.tuige:
			break;

		default:
			// Any other Button is treated as a digit key, and its label is the text that gets
			// inserted.
			if (v instanceof Button) {
				String text = ((Button) v).getText().toString();
				if (isBegining) {
					amountDisplay.setText("");
				}
				if (calculatView.getText().toString().contains("=")) {
					cleanKeyboardView();
					amountDisplay.setText("");
				}

				Editable edit = amountDisplay.getText();
				// A lone "0" is replaced rather than extended, so pressing 5 gives "5", not "05".
				if (edit.toString().equals("0")) {
					amountDisplay.setText("");
					amountDisplay.getEditableText().insert(0, text);
					isBegining = false;
					return;
				}

				// Only the part before the dot counts toward the length limit, so fraction digits
				// are refused too once that part has 8 digits.
				String vaildStr = "";
				int dot = edit.toString().indexOf(".");
				if (dot != -1) {
					vaildStr = edit.toString().substring(0,
							edit.toString().indexOf("."));
				} else {
					vaildStr = edit.toString();
				}
				if (edit.toString().equals("0") && text.equals("0")
						&& dot != 1) {
					isBegining = false;
					return;
				}
				if (verifLength(vaildStr)) {
					amountDisplay.getEditableText().insert(cursor, text);
					isBegining = false;
				}
			}
			break;
		}
	}

	/**
	 * 初始化
	 */
	private void cleanKeyboardView() {
		isDecimal = false;
		amountDisplay.setText("0");
		calculatView.setText("");
		isBegining = true;
	}

	/**
	 * Splits on "+" and adds the parts exactly with BigDecimal. split drops a trailing empty part,
	 * so "1.5+" sums to 1.5. The result is formatted in US style with no grouping and at most two
	 * fraction digits: 3.5 gives "3.5" and 10 gives "10".
	 */
	private String calculate(String expression) {
		String[] nums = expression.split("\\+");
		BigDecimal sum = new BigDecimal(0);
		for (int i = 0; i < nums.length; i++) {
			BigDecimal fact = new BigDecimal(nums[i]);
			sum = sum.add(fact);
		}
		Logger.e("sum:" + sum);
		NumberFormat nf = NumberFormat.getInstance(Locale.US);
		nf.setGroupingUsed(false);
		nf.setMaximumFractionDigits(2);
		return nf.format(sum.doubleValue());
	}

	/**
	 * 转换按钮样式
	 */
	private boolean switchCommitBtn() {
		// The "=" check runs second, so an expression that contains both symbols ends up with the
		// confirm label.
		boolean isCal = calculatView.getText().toString().contains("+");
		boolean isRes = calculatView.getText().toString().contains("=");

		if (isCal) {
			commit.setText("=");
		}
		if (isRes) {
			commit.setText("确\n定");
		}

		return isCal;
	}

	private boolean verifLength(String str) {
		// Returns true for an empty part or one shorter than MAX_LENGTH; "1234567" still accepts a
		// digit, while "12345678" does not.
		if (TextUtils.isEmpty(str) || str.endsWith("+") || str.length() < MAX_LENGTH) {
			return true;
		}
		return false;
	}

	void setOnClickListener(View root, int id) {
		View view = null;
		// init passes this view as root, so ids are searched within the inflated keypad; a missing
		// id makes the next line throw.
		if(root != null) {
			view = root.findViewById(id);
		} else {
			view = findViewById(id);
		}
		view.setOnClickListener(this);
	}

	/**
	 * Public reset to the same starting state cleanKeyboardView sets.
	 */
	public void clear() {
		calculatView.setText("");
		isDecimal = false;
		amountDisplay.setText("0");
		isBegining = true;
	}

	public interface OnCommitListener {
		public void onCommit(String amount);
	}
}
