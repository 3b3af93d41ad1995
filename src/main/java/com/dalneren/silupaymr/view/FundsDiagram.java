/*
 * Draws a six-point line chart of monthly amounts with a title, axes, optional dashed grid lines
 * and Y labels. The list init parses the amount strings into fundsList, builds every Paint, rounds
 * the largest amount up through getRelativeNum to make seven Y labels, then requests a redraw. The
 * map init first fills the six month labels in dates, counting back from the current calendar
 * month. onDraw derives the origin and spacing from the view size on each pass, then drawXY paints
 * axes and labels and drawLine paints the filled area, segments, markers and values. A list init
 * with at least six amounts must run before the first draw, because onDraw uses the paths it
 * creates and drawLine reads six amounts.
 */
package com.dalneren.silupaymr.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.dalneren.silupaymr.log.Logger;
import com.dalneren.silupaymr.util.TransUtil;
import com.spaytone.mr.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Line chart of six monthly amounts. dates holds the six X labels, and the last one is always
 * drawn as "本月". yLabels holds seven Y labels.
 */
public class FundsDiagram extends View{
    private Paint titlePaint, curvePaint, linePaint, xCharPaint,yCharPaint,textPaint;
    /**
     * Chart origin and spacing in pixels, recomputed from the view size at the start of every
     * onDraw.
     */
    private float gridX,
    			gridY,
            xSpace,
            ySpace ;
    /**
     * Amounts in plotting order; drawLine reads one per entry in dates, so at least six values are
     * needed.
     */
    private List<Float> fundsList = new ArrayList<Float>();
    private Paint circelPaint = new Paint();
    private Paint innerCircelPaint = new Paint();
    /**
     * Base size read from a dimension resource in init; text sizes and stroke widths are multiples
     * of it.
     */
    private float tb ;
    private boolean hasArrow = false;
    private boolean hasBackground = false;
    private boolean hasYderct = false;
    private Path shadowPath,linePath;
    /**
     * Filled by init from the rounded maximum: label i is i fifths of it, so the seven labels run
     * from 0 to six fifths of the top.
     */
    private String[] yLabels = new String[7];
    private int month, year;
    /**
     * The map init replaces these with two-digit month numbers; drawXY appends 月 to the first five
     * and always shows the sixth as 本月.
     */
    private String[] dates = new String[] { "1月", "2月", "3月", "4月", "5月","本月" };
    /**
     * Index 0 holds January, so month m is found at index m-1.
     */
    private String[] monthString = new String[]{"01","02","03","04","05","06",	"07","08","09",	"10","11","12"};
    private int line_color = 0xFF39B54A;
    private int green = 0xFF39B54A;
    private int dark_gray = 0xFF333333;
    private float maxNum;
    private PathEffect effect;
    private float[] intervals;
    private Context context;
    private String desText ="历史交易记录";
    /**
     * Styled attributes are read by index: 0 line colour, 2 title text, 3 dashed background grid,
     * 4 Y axis, 5 arrowheads.
     */
    public FundsDiagram(Context context, AttributeSet attSet) {
        super(context, attSet);
        this.context = context;
        TypedArray typeArray = context.obtainStyledAttributes(attSet,R.styleable.FundsDiagram);
        line_color = typeArray.getColor(0,0xFF39B54A);
        hasBackground = typeArray.getBoolean(3,false);
        hasArrow = typeArray.getBoolean(5,false);
        hasYderct = typeArray.getBoolean(4,false);
        String des = typeArray.getString(2);
        if(TextUtils.isEmpty(des)){
        	des = "历史交易记录";
        }
        this.desText = des;
        typeArray.recycle();
        // Six zero amounts, one per label in dates, so the view has data to draw before real
        // amounts arrive.
        List<String> templist = new ArrayList<String >();
        templist.add("0");
        templist.add("0");
        templist.add("0");
        templist.add("0");
        templist.add("0");
        templist.add("0");
        init(templist);
    }
    /**
     * A null or empty list makes init return early, leaving the paints and paths unset.
     */
    public FundsDiagram(Context context,List<String> dateAmountList) {
        super(context);
        this.context = context;
        init(dateAmountList);
    }
     public void setArrow(boolean isArrow){
    	 hasArrow = isArrow;
     }
     public void setBackground(boolean isbackground){
    	 hasBackground = isbackground;
     }
     public void setYdrect(boolean isydrect){
    	 hasYderct = isydrect;
     }
     
    
    /**
     * Appends to the amounts already held; neither the Y labels nor the view are updated.
     */
    public void setData(ArrayList<String> fundsList){
    	for(String temp:fundsList){
    		this.fundsList.add(Float.parseFloat(temp));
    	}
    }

	// Collects the amounts of the last six months (keys are year + two-digit month) and their month labels
	public void init(HashMap<String, String> mapAmount) {
    	List<String> list = new ArrayList<String >();
    	 Calendar canlender = Calendar.getInstance();
		 this.year = canlender.get(Calendar.YEAR);
		 this.month = canlender.get(Calendar.MONTH)+1;
		 
		 Logger.e("year:"+year);
		 Logger.e("month"+month);
		 // Before June the window reaches into the previous year. For March (3), j runs 3, 2, 1
		 // and picks months 10, 11, 12 of last year, then i runs 0 to 2 and picks 01, 02, 03 of
		 // this year.
		 if(month < 6){
			 int d = 0;
			 for(int j = 6-month; j > 0; j--){
				 // year-1 is evaluated as an int before concatenation, so the key is the previous
				 // year's digits followed by the two-digit month; a missing key is plotted as 0.
				 if(mapAmount.get(year-1+monthString[12-j]) != null){
					 list.add(mapAmount.get(year-1+monthString[12-j]));
				 }else{
					 list.add("0");
				 }
				 dates[d] = monthString[12-j];
				 d++;
			 }
			 for(int i = 0; i < month; i++){
				 if(mapAmount.get(year+monthString[i]) != null){
					 list.add(mapAmount.get(year+monthString[i]));
				 }else{
					 list.add("0");
				 }
				 dates[d] = monthString[i];
				 d++;
			 }
		 }else{
			 // From June on, the window is the six months ending at the current one. For August
			 // (8), i runs 6 to 1 and indexes 2 to 7, giving months 03 to 08.
			 for(int i = 6; i > 0; i--){
				 if(mapAmount.get(year+monthString[month-i]) != null){
					 list.add(mapAmount.get(year+monthString[month-i]));
				 }else{
				     list.add("0");
					 }
					 dates[6-i] = monthString[month-i];
				 }
			 }
		 init(list);
	} 
	
	public void init(List<String> dateAmountList) {
			// An empty input keeps the previous amounts and labels.
			if ( dateAmountList == null || dateAmountList.size() == 0) {
				 return;
			}
			fundsList.clear();
           for(String temp:dateAmountList){
			Logger.e("amount:"+temp);
			// Float.parseFloat throws NumberFormatException on a string that is not a number.
			fundsList.add(Float.parseFloat(temp));
		}
			this.tb = getResources().getDimension(R.dimen.historyscore_tb);
			
		   titlePaint = new Paint();
		   titlePaint.setStrokeWidth(tb * 0.1f);
		   titlePaint.setTextSize(tb * 1.5f);
		   titlePaint.setColor(this.dark_gray);
		   titlePaint.setTextAlign(Paint.Align.CENTER);
		   titlePaint.setAntiAlias(true);
		   
			xCharPaint = new Paint();
			xCharPaint.setStrokeWidth(tb * 0.1f);
			xCharPaint.setTextSize(tb * 1f);
			xCharPaint.setColor(this.dark_gray);
			xCharPaint.setTextAlign(Paint.Align.CENTER);
			xCharPaint.setAntiAlias(true);
			
			yCharPaint = new Paint();
			yCharPaint.setStrokeWidth(tb * 0.1f);
			yCharPaint.setTextSize(tb * 1f);
			yCharPaint.setColor(this.green);
			yCharPaint.setTextAlign(Paint.Align.CENTER);
			yCharPaint.setAntiAlias(true);
		   
		   textPaint = new Paint();
		   textPaint.setStyle(Paint.Style.FILL);
		   textPaint.setStrokeWidth(tb * 0.1f);
		   textPaint.setAntiAlias(true);
		   textPaint.setColor(this.green);
		   textPaint.setTextAlign(Paint.Align.CENTER);
		   textPaint.setTextSize(tb * 1.5f);
		   
		   linePaint = new Paint();
		   linePaint.setStrokeWidth(tb * 0.1f);
		   linePaint.setColor(this.green);
		   linePaint.setAntiAlias(true);
		   linePaint.setStyle(Paint.Style.STROKE);
		   
			this.curvePaint = new Paint();
			curvePaint.setStrokeWidth(2f);
			
		     curvePaint.setColor(line_color);
			curvePaint.setAntiAlias(true);
		     Shader mShader = new LinearGradient(0, 0, 0, getHeight(), new int[] { 0xE2F3E5,
						0xFFE2F3E5,0xF6FAF6},
								null, Shader.TileMode.CLAMP);
		     curvePaint.setShader(mShader);
			
			circelPaint.setStyle(Paint.Style.FILL);
			circelPaint.setStrokeWidth(tb * 0.2f);
			circelPaint.setColor(line_color);
			circelPaint.setAntiAlias(true);
			innerCircelPaint.setStyle(Paint.Style.FILL);
			innerCircelPaint.setStrokeWidth(10f);
			innerCircelPaint.setColor(Color.parseColor("#FDFDFD"));
			innerCircelPaint.setAntiAlias(true);
			
			 // Dashes and gaps of 6 pixels, with phase 2, used by drawXY for the background grid
			 // lines.
			 intervals = new float[] { 6f, 6f, 6f, 6f, 6f,6f };  
			 effect = new DashPathEffect(intervals, 2);  
			// fundsList holds at least one element here because of the early return, so
			// Collections.max has a value to return.
			this.maxNum = Collections.max(fundsList);
			float finalMaxNum = getRelativeNum(maxNum);
			// Y axis labels; values below 1 are shown as percentages
			for (int i = 0; i <= 6; i++) {
				  // The raw maximum chooses the format. For maxNum 0.5 the top is 100, giving 0%,
				  // 20% … 120%. For 730 the top is 750, giving 0, 150 … 900.
				  if(this.maxNum>=0 && this.maxNum<1.0){
					  yLabels[i] =String.valueOf((int) (finalMaxNum / 5 *i))+"%"; 
				 }else{
					  yLabels[i] =String.valueOf((int)(finalMaxNum/5 *i)+0);
				 }
				
			}
			shadowPath = new Path();
			linePath = new Path();
		invalidate();
	}
	
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 30 pixels of left margin, widened to 40 when the Y axis and its labels are drawn.
        gridX = 30+0;
        if(hasYderct){
        	gridX = 30+10;
        } 
        gridY = this.getHeight() - 30 - 0;
        // Integer division of the width less 60, minus 10, gives the slot width; point n sits at
        // gridX + (n+1)*xSpace. For width 660 and six amounts, xSpace is 90, so points run from
        // 120 to 570 when gridX is 30.
        xSpace = (this.getWidth() - 60) / fundsList.size()-10;
        // Six row gaps between seven labels, using integer division. For height 460 this is 300/6
        // + 3 = 53.
        ySpace = (this.getHeight()-160)/(yLabels.length-1)+3;
         // The shaded area starts on the X axis line, at gridY-30.
         shadowPath.moveTo(gridX, gridY - 20.0f-10);
        drawXY(canvas);
        drawLine(canvas);
    }
    
    
	/**
	 * Both loops use the same Y formula. The first joins consecutive points and extends
	 * shadowPath, then closes it down to the axis and fills it. The second draws markers and
	 * writes each amount 15 pixels above its point.
	 */
	private void drawLine(Canvas canvas) {
		  float lastPointX = 0, lastPointY = 0, currentPointX = 0;
	      float currentPointY = 0;
          
          if(fundsList!=null && fundsList.size()>0){
          	int n=0;
          	for(; n< dates.length;n++){
          		// A point at the maximum rises 1/1.6 = 62.5% of (height-40). For height 460 the
          		// top point is at 460-40-262.5-20 = 137.5, and a zero amount is at 400.
          		currentPointX = gridX + (n + 1) * xSpace;
          		currentPointY = getHeight() - 40 
          				- (this.maxNum > 0 ? (fundsList.get(n))/(this.maxNum*1.6f) : 0)
          				* (this.getHeight() - 40) - 20.0f;
          		if (n> 0) {
          	    	
                      canvas.drawLine(lastPointX, lastPointY, currentPointX, currentPointY,  circelPaint);
                      shadowPath.lineTo(lastPointX, lastPointY);
                      shadowPath.lineTo(currentPointX, currentPointY);
                }
          		lastPointX = currentPointX;
          		lastPointY = currentPointY;
          	}
          	 // Drops from the last point to the axis and back to the origin so the path encloses
          	 // the area under the line.
          	 shadowPath.lineTo(currentPointX, gridY-30.0f);
	         shadowPath.lineTo(this.gridX, gridY - 30f);
	         shadowPath.close();
	          canvas.drawPath(shadowPath, curvePaint); 

          	for(n = 0; n< dates.length;n++){
          		currentPointX = gridX + (n + 1) * xSpace;
          		currentPointY = getHeight() - 40 
          				- (this.maxNum > 0 ? fundsList.get(n)/ (this.maxNum*1.6f) : 0)
          				* (this.getHeight() - 40) - 20.0f;

          			
                      // Markers use the previous point. On the first iteration that is the last
                      // point left by the loop above, so each of the six points gets a 6-pixel
                      // circle with a 5-pixel inner fill, leaving a 1-pixel ring.
                      circelPaint.setColor(Color.GREEN);
            			canvas.drawCircle(lastPointX, lastPointY, 6f, circelPaint);  
          			canvas.drawCircle(lastPointX, lastPointY, 5f, innerCircelPaint);
          			canvas.drawText(fundsList.get(n).toString(), currentPointX, currentPointY
          					- 15f, yCharPaint);
          			lastPointX = currentPointX;
              		lastPointY = currentPointY;
          	}
          }
		
	}
    private void drawXY(Canvas canvas) {
   	   // The Y axis runs from the X axis line up to y 60; the arrowhead strokes meet at y 50.
   	   if(hasYderct){
   		    canvas.drawLine(gridX, gridY - 20.0f-10, gridX, 60, linePaint);
           	if (hasArrow) {
                canvas.drawLine(gridX, 50, gridX - 6, 64, linePaint);
                canvas.drawLine(gridX, 50, gridX + 6, 64, linePaint);
            }
   	   }
        // The X axis runs at gridY-30 from gridX to 25 pixels short of the right edge.
        canvas.drawLine(gridX, gridY - 20.0f-10,this.getWidth() - 55+30, gridY - 20.0f-10, linePaint);
		  if (hasArrow) {
           	canvas.drawLine(this.getWidth() - 55+10, gridY - 20.0f-10, this.getWidth() - 55 - 14+10, gridY - 20.0f - 6-10, linePaint);
        	canvas.drawLine(this.getWidth() - 55+10, gridY - 20.0f-10, this.getWidth() - 55 - 14+10, gridY - 20.0f + 6-10, linePaint);
            }

		  // The title is centred 50dp to the right of the origin, with its baseline at y 50.
		  canvas.drawText(desText, gridX+TransUtil.dip2px(context, 50), 50, titlePaint);
        int n=0;
        if (hasYderct||hasBackground) {
			for (; n < yLabels.length; n++) {
			     float y1 = gridY - 20.0f - n * ySpace; 
			     if (hasBackground) {
			    	 linePaint.setPathEffect(effect);  
			    	 if(n > 0 ){
			    		 linePath.moveTo(gridX, y1-10); 
			    		 linePath.lineTo(this.getWidth() - 55+10, y1-10);  
				         canvas.drawPath(linePath, linePaint);  
			    	 }
			    	
				       }
			     if(hasYderct){
			    	 if(n != 0 &&  n%2 == 0){
			    				canvas.drawText(yLabels[n], gridX + 13f,
			    					 y1 - 3f, yCharPaint);
			    			  } 
			     }
			   }
	      }
        if (dates[0] != null) {
            for (n = 0; n < dates.length; n++) {
                float x = gridX + (n + 1) * xSpace;               
                    if (dates[n] != null) {
                    	// For dates {"01",…,"06"} the labels read 01月 to 05月, then 本月.
                    	String tempDate = n == 5?"本月":dates[n]+"月";
                        canvas.drawText(tempDate,x, gridY + 5f, xCharPaint);
                    }
                }
            }
		}


	// Rounds the maximum up to a convenient top value for the Y axis
	private float getRelativeNum(float maxNum) {
		// Examples: 0.5 and 50 give 100; 730 gives 750 and 780 gives 800; 1200 gives 1500; 23000
		// gives 25000. A negative maximum matches no branch and gives 0.
		float desNum = 0;
		 if(maxNum>=0 && maxNum<1.0){
			  desNum = 100;
		 }else if(maxNum >= 1.0 && maxNum <= 100.0){
			 desNum = 100; 
		 }else if(maxNum>100 && maxNum<1000){
			 int remainder = (int) maxNum % 100;
			 int quotient = (int) maxNum / 100;
			 if(remainder >= 0 && remainder <= 50){
				 desNum =  quotient *100+50;
			  }else if(remainder > 50 && remainder < 100){
				  desNum =  quotient * 100 + 100;
			  }
		 }else if (maxNum >= 1000 && maxNum < 1500) {
				desNum = handleY(maxNum,desNum,1000);
			} else if (maxNum >= 1500 && maxNum < 2000) {
				desNum = handleY(maxNum,desNum,1000);
			} else if (maxNum >= 2000 && maxNum < 3000) {
				desNum = handleY(maxNum,desNum,1000);
			} else if (maxNum >= 3000 && maxNum < 4000) {
				desNum = handleY(maxNum,desNum,1000);
			} else if (maxNum >= 4000 && maxNum < 5000) {
				desNum = handleY(maxNum,desNum,1000);
			} else if (maxNum >= 5000 && maxNum < 10000) {
				desNum = handleY(maxNum,desNum,1000);
			} else if (maxNum >= 10000 && maxNum < 100000) {
				desNum = handleY(maxNum,desNum,10000);
			} else if (maxNum >= 100000) {
				desNum = handleY(maxNum,desNum,100000);
			}
		return desNum;
	}
	// Rounds up to the next half or whole multiple of highPostionNum
	private float handleY(float maxNum,float desNum,int highPostionNum) {
		 // With 1000: 1200 has remainder 200 and gives 1500; 1800 gives 2000; an exact 2000 has
		 // remainder 0 and gives 2500.
		 int remainder = (int) maxNum % highPostionNum;
		 int quotient = (int) maxNum / highPostionNum;
		 if(remainder >= 0 && remainder <= highPostionNum/ 2){
			 desNum =  quotient *highPostionNum+ highPostionNum/2;
		  }else if(remainder > highPostionNum/2 && remainder < highPostionNum){
			  desNum =  quotient * highPostionNum + highPostionNum;
			  }
		return desNum;
	}
}
