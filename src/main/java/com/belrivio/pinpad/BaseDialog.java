/*
 * Base for dialogs that build and show themselves inside the constructor: each constructor applies
 * DialogStyle, sets the layout, places the window by gravity, sizes or offsets it, picks an
 * animation, then calls show(). Because show() runs in this constructor, a subclass's own
 * constructor body only runs after its dialog is already visible.
 */
package com.belrivio.pinpad;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.zalnetor.R;

public abstract class BaseDialog extends Dialog{
	protected Context context;
	public BaseDialog(Context context,int layout,int location){
		super(context,R.style.DialogStyle);
		Window window;
		WindowManager.LayoutParams lp;
		this.context=context;
		this.setContentView(layout);
		
		WindowManager manager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		window=this.getWindow();
		lp=window.getAttributes();
		
		
		window.setGravity(location);
		lp.width=manager.getDefaultDisplay().getWidth();
		window.setAttributes(lp);
		
		// Only exactly Gravity.CENTER gets the center animation; any other value, including
		// combined flags, gets the bottom one.
		if(location!=Gravity.CENTER){
			window.setWindowAnimations(R.style.dialog_anim_bottom);
		}else{
			window.setWindowAnimations(R.style.dialog_anim_center);
		}
		this.show();
	}
	
	public BaseDialog(Context context,int layout,int location,boolean fullscreen){
		super(context,R.style.DialogStyle);
		Window window;
		WindowManager.LayoutParams lp;
		this.context=context;
		this.setContentView(layout);
		
		WindowManager manager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		window=this.getWindow();
		lp=window.getAttributes();
		
		window.setGravity(location);
		lp.width=manager.getDefaultDisplay().getWidth();
		
		// The non-fullscreen height uses integer math: a 1280-pixel display gives 1280*5/7 = 914.
		if(fullscreen)
			lp.height=manager.getDefaultDisplay().getHeight();
		else
			lp.height=manager.getDefaultDisplay().getHeight()*5/7;
		
		window.setAttributes(lp);
		
		if(location!=Gravity.CENTER){
			window.setWindowAnimations(R.style.dialog_anim_bottom);
		}else{
			window.setWindowAnimations(R.style.dialog_anim_center);
		}
		this.show();
	}
	
	/**
	 * Keeps the layout's own size, applies x and y as offsets from the gravity edge, and always
	 * uses dialog_anim.
	 */
	public BaseDialog(Context context, int layout,int x,int y,int location){
		super(context, R.style.DialogStyle);
		Window window;
		WindowManager.LayoutParams lp;
		this.context=context;
		this.setContentView(layout);
		
		WindowManager manager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		window=this.getWindow();
		lp=window.getAttributes();
		
		window.setGravity(location);
		lp.x=x;
		lp.y=y;
		
		window.setAttributes(lp);
		
		window.setWindowAnimations(R.style.dialog_anim);
		this.show();
	}
}
