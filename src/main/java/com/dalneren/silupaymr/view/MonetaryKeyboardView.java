/*
 * Numeric keypad that builds an additive expression such as 12.5+3 in a buffer, shows it in one
 * text view, and shows its running total in an editable amount field. init must run before any key
 * is used: it inflates the layout, routes every button listed in a resource array to onClick, and
 * enables the three payment buttons from the remote config the constructors parsed. onClick edits
 * the buffer for digit, dot, plus and backspace keys and recomputes the total through calculate.
 * The payment keys pass the displayed total to the OnCommitListener.
 */
package com.dalneren.silupaymr.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dalneren.silupaymr.log.Logger;
import com.spaytone.mr.R;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

public class MonetaryKeyboardView extends RelativeLayout  implements View.OnClickListener{
	private TextView calculatView;
	private EditText amountDisplay;
	/**
	 * Operands separated by "+"; the text may end with "+" or ".".
	 */
	private StringBuffer buffer ;
	private OnCommitListener listener;
	private Vibrator vibrator ;
	private Context context ;
	private String enableStr = "{\"tenpay\": false, \"alipay\": false, \"swipe\": false}";
	/**
	 * Read by Gson from the JSON keys alipay, tenpay and swipe.
	 */
	private PayEnable payEnable = new PayEnable();
	public MonetaryKeyboardView(Context context) {
		super(context);
		buffer = new StringBuffer("");
		this.context = context;
		// Both constructors read the remote "pay_enable" config. A missing value makes Gson
		// return null, and then the enable step in init is skipped.
		enableStr = MobclickAgent.getConfigParams(context ,"pay_enable");
		Gson gson = new Gson();
		payEnable = gson.fromJson(enableStr, PayEnable.class);
	}
	
	 public MonetaryKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		buffer = new StringBuffer("");
		this.context = context;
		payEnable = new Gson().fromJson(MobclickAgent.getConfigParams(context ,"pay_enable"), PayEnable.class);
	 }

	public void init(OnCommitListener listener){
		this.listener = listener;
		 LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 inflater.inflate(R.layout.money_keybord, this);
		calculatView = (TextView) findViewById(R.id.cacul);
		amountDisplay = (EditText) findViewById(R.id.amount);
		amountDisplay.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Keep at most two digits after the decimal point
				String temp = s.toString();
				int posDot = temp.indexOf(".");
				// Text with no dot, or with a dot at index 0, is left as it is.
				if(posDot <= 0) return;
				// Removes a third fractional digit: for 1.234, posDot is 1 and the length is 5, so
				// the character at 4 is deleted, leaving 1.23.
				if(temp.length() - posDot>3){
					s.delete(posDot+3, posDot+4);
				}
			}});
		vibrator = (Vibrator)this.context.getSystemService(Context.VIBRATOR_SERVICE);
		TypedArray digitButtons = getResources().obtainTypedArray(R.array.digit_buttons);
         for(int i = 0; i<digitButtons.length(); i++)
         {
            // Passing this as the root looks each id up inside this view.
            setOnClickListener(this, digitButtons.getResourceId(i, 0));
         }
         digitButtons.recycle();

		findViewById(R.id.tuige).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				buffer.delete(0, buffer.length());
				amountDisplay.setText("0");
				calculatView.setText("0");
				// Returning false leaves the event unconsumed, so the ordinary click on the key
				// still follows and finds an empty buffer.
				return false;
			}
		});
		if (payEnable != null){
			findViewById(R.id.alipay).setEnabled(payEnable.alipay);
			findViewById(R.id.tenpay).setEnabled(payEnable.tenpay);
			findViewById(R.id.swipcard).setEnabled(payEnable.swipe);
		}

		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.plus:
			// A "+" is accepted only after an operand, so the buffer never starts with one or
			// holds two in a row.
			if(buffer.toString().length() == 0){
				return;
			}else if(buffer.toString().endsWith("+")){
				return;
			}
			buffer.append("+");
			calculatView.setText(buffer.toString());
			break;
		case R.id.dot:
			String lastPlug = "";
			if(buffer.toString().contains("+")){
				// lastPlug keeps the "+" itself, so only the dot in the current operand is
				// checked.
				int index = buffer.lastIndexOf("+");
				lastPlug = buffer.substring(index);
			}else{
				lastPlug = buffer.toString();
			}
			if(lastPlug.contains(".")){
				return;
			}else if (buffer.toString().endsWith(".")) {
				return;
			}
			// A dot that starts an operand gets a leading 0, so "3+" becomes "3+0.". The total is
			// left unchanged until the next digit.
			if(buffer.toString().endsWith("+") || buffer.toString().length() == 0){
				buffer.append("0");
			}
			buffer.append(".");
			calculatView.setText(buffer.toString());
			break;
		case R.id.tuige:
			if(buffer.length() >= 1){
				buffer.delete(buffer.length()-1, buffer.length());
				calculatView.setText(buffer.toString());
				if(buffer.length() == 0){
					calculatView.setText("0");
				}
				amountDisplay.setText(calculate(buffer.toString()));
			}
			else {
				calculatView.setText("0");
				amountDisplay.setText("0");
			}
			break;
		case R.id.swipcard:
			vibrator.vibrate(50L);
			listener.onCommit(amountDisplay.getText().toString());
			break;
			case R.id.alipay:
				listener.onAlipayCommit(amountDisplay.getText().toString());
				break;
			case R.id.tenpay:
				listener.onWechatCommit(amountDisplay.getText().toString());
				break;
		default:
			if(v instanceof Button){
				String text = ((Button)v).getText().toString();
				String lastOperand = "";
				if(buffer.toString().contains("+")){
					int plusIndex = buffer.lastIndexOf("+");
					lastOperand = buffer.substring(plusIndex+1);
				}else{
					lastOperand = buffer.toString();
				}
				Logger.e("lastPlug---->"+lastOperand);
				// Limit the integer part to 8 digits and the fraction to 2 digits
				if(!lastOperand.contains(".")){
					if(lastOperand.length()<8){
						buffer.append(text);
						calculatView.setText(buffer.toString());
						amountDisplay.setText(calculate(buffer.toString()));
					}else{
						return;
					}
				}else{
					// "5." splits into one part, so a digit is still accepted right after the dot.
					String[] subStrs = lastOperand.split("\\.");
					if(subStrs.length == 2){
						if(subStrs[1].length()!=2){
							buffer.append(text);
							calculatView.setText(buffer.toString());
							amountDisplay.setText(calculate(buffer.toString()));
							return;
						}else{
							return;
						}
					}else{
						buffer.append(text);
						calculatView.setText(buffer.toString());
						amountDisplay.setText(calculate(buffer.toString()));
					}
				}
			}
			break;
		}
	}
	
	 // Sums the "+"-separated amounts and formats the result with at most two decimals
	 private  String calculate(String expression) {  
		 // Splitting drops trailing empty strings, empty operands are skipped, and a trailing dot
		 // gets a 0 so BigDecimal can parse it. "1.5+2.+" sums to 3.5, and "12.30" is shown as
		 // 12.3 in US format with no grouping.
		 String[] nums = expression.split("\\+");
		 BigDecimal sum = new BigDecimal(0);
		 for(int i = 0;i < nums.length; i++){
			 if(TextUtils.isEmpty(nums[i])){
				continue;
			}
			 if(nums[i].endsWith(".")){
				 nums[i] += "0";
			 }
			 BigDecimal fact = new BigDecimal(nums[i]);
			sum = sum.add(fact);
		 }
		 Logger.e("sum:"+sum);
		 NumberFormat nf = NumberFormat.getInstance(Locale.US); 
		 nf.setGroupingUsed(false);
		 nf.setMaximumFractionDigits(2);
		 return nf.format(sum.doubleValue());
}
	void setOnClickListener(View root, int id)
    {
        // With a null root the lookup runs on this view.
        View targetView = root != null ? root.findViewById(id) : findViewById(id);
        targetView.setOnClickListener(this);
        
    }
	
	 /**
	  * Each method receives the amount field's text at the moment the matching key is pressed.
	  */
	 public interface OnCommitListener{
		 void onCommit(String result);
		 void onAlipayCommit(String result);
		 void onWechatCommit(String result);
	 }
	 
	 /**
	  * Uses the views set up by init, so it must not be called before init.
	  */
	 public void  clear(){
		 buffer.delete(0, buffer.length());
		 amountDisplay.setText("0");
		 calculatView.setText("0");
	 }

	class PayEnable{
		private boolean alipay;

		private boolean swipe;

		public boolean isAlipay() {
			return alipay;
		}

		public void setAlipay(boolean alipay) {
			this.alipay = alipay;
		}

		public boolean isTenpay() {
			return tenpay;
		}

		public void setTenpay(boolean tenpay) {
			this.tenpay = tenpay;
		}

		public boolean isSwipe() {
			return swipe;
		}

		public void setSwipe(boolean swipe) {
			this.swipe = swipe;
		}

		private boolean tenpay;
	}
}
