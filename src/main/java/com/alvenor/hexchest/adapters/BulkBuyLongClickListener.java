/*
 * Opens a dialog that asks for a purchase quantity when the buy button is long-pressed. The
 * listener keeps the adapter, the item and three views of the single-item dialog: the buy button,
 * the limit label and the count label. BulkAmountWatcher and BulkBuyConfirmListener read these
 * through the listener they are given, to find the item and to update those views after a bulk
 * purchase.
 */
package com.alvenor.hexchest.adapters;

import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alvenor.hexchest.R;
import com.alvenor.hexchest.shop.ShopItem;

class BulkBuyLongClickListener implements View.OnLongClickListener
{
	final ShopItemAdapter adapter;
	final ShopItem item;
	final RelativeLayout buyButton;
	final TextView limitView;
	final TextView countView;
	
	BulkBuyLongClickListener(ShopItemAdapter adapter, ShopItem item, RelativeLayout buyButton, TextView limitView, TextView countView)
	{
		this.adapter = adapter;
		this.item = item;
		this.buyButton = buyButton;
		this.limitView = limitView;
		this.countView = countView;
	}
	
	@Override
	public boolean onLongClick(View v)
	{
		LinearLayout ll = new LinearLayout(adapter.activity);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The margins are raw pixels, and the same params object is reused for the EditText.
		lp.setMargins(50, 10, 50, 10);
		ll.setLayoutParams(lp);
		
		final EditText et = new EditText(adapter.activity);
		et.setLayoutParams(lp);
		et.setHint(R.string.shop_buy_amount);
		// Digits-only input with a five-character limit keeps the value at 99999 or less, which
		// Integer.valueOf can always parse within int range.
		et.setInputType(InputType.TYPE_CLASS_NUMBER);
		et.setFilters(new InputFilter[]
				{
						new InputFilter.LengthFilter(5)
				});
		// The watcher and the confirm listener share this EditText, so the amount the watcher
		// clamps is the one the confirm listener reads.
		et.addTextChangedListener(new BulkAmountWatcher(this, et));
		ll.addView(et);
		
		AlertDialog.Builder b = new AlertDialog.Builder(adapter.activity);
		b.setTitle(R.string.shop_buy_multi);
		b.setView(ll);
		b.setPositiveButton(R.string.shop_buy_buy, new BulkBuyConfirmListener(this, et));
		// A null listener lets Cancel just dismiss the dialog.
		b.setNegativeButton(android.R.string.cancel, null);
		
		b.show();
		
		// Returns false, so the long press is reported as not consumed.
		return false;
	}
}
