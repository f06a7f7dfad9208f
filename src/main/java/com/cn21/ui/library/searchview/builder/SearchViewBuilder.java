/*
 * Wraps an Android SearchView, either newly created from a Context or supplied by the caller, and
 * restyles it through chainable setters that each return the builder. Listener, hint and iconify
 * setters go straight to the public SearchView API, while text, cursor, icon and background
 * changes go to the nested SearchViewReflector, which reads the widget's private child views once
 * by reflection when the builder is built. The bottom-line setters converge on one method that
 * applies a background to both the search plate and the submit area. A null argument to either
 * constructor leaves the view, context and reflector all null.
 */
package com.cn21.ui.library.searchview.builder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cn21.ui.library.R;

import java.lang.reflect.Field;

public class SearchViewBuilder {

	private final SearchView searchView;
	private final Context context;
	/**
	 * Holds the child views read out of searchView at construction, so later setters reuse them
	 * without further reflection.
	 */
	private final SearchViewReflector searchviewReflector;
	public SearchViewBuilder(Context context) {
		if(context==null) {
			this.searchView = null;
			this.context = null;
			searchviewReflector = null;
		} else {
			this.context = context;
			// A fresh SearchView is made here, so getSearchView is how the caller gets hold of it
			// to add it to a layout.
			searchView = new SearchView(context);
			searchviewReflector = new SearchViewReflector(this.searchView);
		}
	}
	
	public SearchViewBuilder(SearchView view) {
		if(view==null) {
			this.searchView = null;
			this.context = null;
			this.searchviewReflector = null;
		} else {
			// The context comes from the wrapped view, so resource lookups in the bottom-line
			// setters use the view's own context.
			this.context = view.getContext();
			this.searchView = view;
			this.searchviewReflector = new SearchViewReflector(this.searchView);
		}
	}
	
	public SearchView getSearchView(){
		return searchView;
	}
	
	public SearchViewBuilder setSearchTextSize(int size) {
		// The size is passed to TextView.setTextSize(float), which treats it as scaled pixels.
		searchviewReflector.setTextSiez(size);
		return this;
	}
	
	public SearchViewBuilder setSearchTextColor(int color) {
		searchviewReflector.setTextColor(color);
		return this;
	}
	
	public SearchViewBuilder setHintTextColor(int color) {
		searchviewReflector.setHintTextColor(color);
		return this;
	}
	
	public SearchViewBuilder setCursorDrawable(int resourceId) {
		searchviewReflector.setCursorDrawable(resourceId);
		return this;
	}
	
	public SearchViewBuilder setCloseResource(int resourceId) {
		searchviewReflector.setCloseResource(resourceId);
		return this;
	}
	
	public SearchViewBuilder setCloseDrawable(Drawable drawable) {
		searchviewReflector.setCloseDrawable(drawable);
		return this;
	}
	
	public SearchViewBuilder setCloseParams(int width,int height) {
		searchviewReflector.setCloseParams(width, height);
		return this;
	}
	
	public SearchViewBuilder setCloseParams(LinearLayout.LayoutParams layoutParams) {
		searchviewReflector.setCloseParams(layoutParams);
		return this;
	}
	
	public SearchViewBuilder setSearchGoBtnImageResource(int resourceId) {
		searchviewReflector.setSearchGoBtnImageResource(resourceId);
		return this;
	}
	
	public SearchViewBuilder setSearchVoiceBtnImageResource(int resourceId) {
		searchviewReflector.setSearchVoiceBtnImageResource(resourceId);
		return this;
	}
	
	public SearchViewBuilder setSearchMagIconImageResource(int resourceId) {
		searchviewReflector.setSearchMagIconImageResource(resourceId);
		return this;
	}
	
	public SearchViewBuilder setSearchButtonImageResource(int resourceId) {
		searchviewReflector.setSearchButtonImageResource(resourceId);
		return this;
	}
	
	public SearchViewBuilder setBottomLineResourceId(int resourceId) {
		// Resolves the resource to a Drawable through the view's context, then takes the same path
		// as a caller-supplied Drawable.
		this.setBottomLineBackground(context.getResources().getDrawable(resourceId));
		return this;
	}
	
	public SearchViewBuilder setBottomLineBackground(Drawable drawable) {
		searchviewReflector.setBottomLineBackground(drawable);
		return this;
	}
	/**设置底线颜色
	 */
	public SearchViewBuilder setBottomLineColor(int color) {
		Drawable drawable;
		
		GradientDrawable drawableBg = new GradientDrawable();
		// A transparent fill means only the stroke is drawn and the plate's content shows through.
		drawableBg.setColor(Color.parseColor("#00000000"));
		
		drawableBg.setStroke(context.getResources().getDimensionPixelOffset(R.dimen.cn21_search_box_bottom_line_height), color);
			
		drawable = drawableBg;
		LayerDrawable selectBg = new LayerDrawable(new Drawable[]{drawable});
		// The single layer is inset by the retraction dimension on its left, top and right edges
		// and by 0 at the bottom.
		selectBg.setLayerInset(0, context.getResources().getDimensionPixelOffset(R.dimen.cn21_search_box_frame_retraction_height), context.getResources().getDimensionPixelOffset(R.dimen.cn21_search_box_frame_retraction_height), context.getResources().getDimensionPixelOffset(R.dimen.cn21_search_box_frame_retraction_height), 0);
		
		// The drawable becomes the background of both the search plate and the
		// submit area.
		this.setBottomLineBackground(selectBg);
		return this;
	}
	
	public SearchViewBuilder hideBottomLine() {
		// Null removes the background from both the search plate and the submit area.
		this.setBottomLineBackground(null);
		return this;
	}
	
	public SearchViewBuilder setHideSearchHintIcon(){
		//将mSearchHintIcon置为null后重新设置提示文字，使提示图标不再显示
		try {
			Field temp = SearchView.class.getDeclaredField("mSearchHintIcon");
			temp.setAccessible(true);
			temp.set(searchView, null);
			CharSequence old = searchView.getQueryHint();
			searchView.setQueryHint(old);
		} catch (Exception e) {
			// Any reflection failure is printed and swallowed, so the builder is still returned
			// and the hint icon stays as it was.
			e.printStackTrace();
		}
		return this;
	}
	public SearchViewBuilder setOnCloseListener(
			SearchView.OnCloseListener listener) {
		searchView.setOnCloseListener(listener);
		return this;
	}
	
	public SearchViewBuilder setOnQueryTextListener(
			SearchView.OnQueryTextListener listener) {
		searchView.setOnQueryTextListener(listener);
		return this;
	}
	
	public SearchViewBuilder setIconified(boolean bol) {
		searchView.setIconified(bol);
		return this;
	}
	
	public SearchViewBuilder setQueryHint(CharSequence queryHint) {
		searchView.setQueryHint(queryHint);
		return this;
	}
	
	public SearchViewBuilder setIconifiedByDefault(boolean bol) {
		searchView.setIconifiedByDefault(bol);
		return this;
	}
	
	public SearchViewBuilder setSubmitButtonEnabled(boolean bol) {
		searchView.setSubmitButtonEnabled(bol);
		return this;
	}
	
	public SearchViewBuilder onActionViewExpanded() {
		// On levels below 14 this call does nothing, but the builder is still returned.
		if(Build.VERSION.SDK_INT>=14) {
			searchView.onActionViewExpanded();
		}
		return this;
	}
	
	public SearchViewBuilder clearFocus() {
		searchView.clearFocus();
		return this;
	}
	
	/**
	 * Caches the SearchView's private child views so the builder's styling setters can reach
	 * widgets that the public API does not expose.
	 */
	private static class SearchViewReflector{
		
		private LinearLayout search_plate;
		private LinearLayout submit_area;
		private LinearLayout search_edit_frame;
		private ImageView search_close_btn; 
		private ImageView search_go_btn; 
		private ImageView search_voice_btn; 
		private ImageView search_mag_icon; 
		private ImageView search_button; 
		private SearchView.SearchAutoComplete search_src_text; 
		
		public SearchViewReflector(SearchView searchView) {
			// Fields are read in the order listed, so if one lookup throws, that field and every
			// field after it stay null and the error is only printed.
			try {
				this.search_button = (ImageView) init(searchView, "mSearchButton");
				this.search_edit_frame = (LinearLayout) init(searchView, "mSearchEditFrame");
				this.search_mag_icon = (ImageView) init(searchView, "mCollapsedIcon");
				this.search_plate = (LinearLayout) init(searchView, "mSearchPlate");
				this.search_src_text = (SearchView.SearchAutoComplete)init(searchView, "mSearchSrcTextView");
				this.search_close_btn = (ImageView) init(searchView, "mCloseButton");
				this.submit_area = (LinearLayout) init(searchView, "mSubmitArea");
				this.search_go_btn = (ImageView) init(searchView, "mGoButton");
				this.search_voice_btn = (ImageView) init(searchView, "mVoiceButton");
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		

		public void setTextSiez(int size) {
			search_src_text.setTextSize(size);
		}
		
		public void setTextColor(int color) {
			search_src_text.setTextColor(color);
		}
		
		public void setHintTextColor(int color) {
			search_src_text.setHintTextColor(color);
		}
		
		public void setCursorDrawable(int resourceId) {
			try {
				// Climbs exactly four superclass levels above the runtime class of the text view
				// and sets the cursor resource field declared there; the lookup depends on that
				// depth, and any failure is printed and ignored.
				Field temp = search_src_text.getClass().getSuperclass().getSuperclass().getSuperclass().getSuperclass().getDeclaredField("mCursorDrawableRes");
				temp.setAccessible(true);
				temp.set(search_src_text, resourceId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		public void setCloseResource(int resourceId) {
			search_close_btn.setImageResource(resourceId);
		}
		
		public void setCloseDrawable(Drawable drawable) {
			search_close_btn.setImageDrawable(drawable);
		}
		
		public void setCloseParams(int width,int height) {
			// Edits the params object already attached to the close button in place; the cast
			// requires its parent to use LinearLayout params.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)search_close_btn.getLayoutParams();
			layoutParams.width = width;
			layoutParams.height = height; 
		}
		
		public void setCloseParams(LinearLayout.LayoutParams layoutParams) {
			search_close_btn.setLayoutParams(layoutParams);
		}
		
		public void setSearchGoBtnImageResource(int resourceId){
			search_go_btn.setImageResource(resourceId);
		}
		
		public void setSearchVoiceBtnImageResource(int resourceId) {
			search_voice_btn.setImageResource(resourceId);
		}
		
		public void setSearchMagIconImageResource(int resourceId) {
			search_mag_icon.setImageResource(resourceId);
		}
		
		public void setSearchButtonImageResource(int resourceId) {
			search_button.setImageResource(resourceId);
		}
		
		public void setBottomLineBackground(Drawable drawable) {
			// The submit area gets its own Drawable built from the constant state, so the two
			// views do not share one Drawable object and its bounds and state; a Drawable without
			// constant state is shared as is, and null stays null.
			Drawable submitDrawable = (drawable != null && drawable.getConstantState() != null)
					? drawable.getConstantState().newDrawable() : drawable;
			// setBackground exists only from API 16, so older levels use the deprecated
			// setBackgroundDrawable with the same two drawables.
			if (Build.VERSION.SDK_INT >= 16) {
				search_plate.setBackground(drawable);
				submit_area.setBackground(submitDrawable);
			} else {
				search_plate.setBackgroundDrawable(drawable);
				submit_area.setBackgroundDrawable(submitDrawable);
			}
		}
		
		/**
		 * The fields are looked up on SearchView itself, so a subclass of SearchView also works.
		 */
		private View init(SearchView searchView,String name) throws NoSuchFieldException, IllegalAccessException {
			Field temp = SearchView.class.getDeclaredField(name);
			// The fields are private, so access must be opened before get; a field whose value is
			// not a View makes the cast throw, which the constructor catches.
			temp.setAccessible(true);
			View view= (View) temp.get(searchView);
			return view;
		}
	}
	
}
