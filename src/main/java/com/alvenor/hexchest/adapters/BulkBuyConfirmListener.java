/*
 * Finishes a bulk purchase when the quantity dialog's positive button is pressed. It rejects an
 * empty or non-positive amount, an amount beyond the item's remaining limit, and a total the
 * player can't afford. Otherwise it spends price times amount, grants that many items and adds
 * them to the item's purchase counter. It then refreshes the currency display and the shop list.
 * Finally it updates the buy button, limit label and count label of the single-item dialog, which
 * it reaches through the BulkBuyLongClickListener that opened it.
 */
package com.alvenor.hexchest.adapters;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.canhub.cropper.GameHelper;
import com.alvenor.hexchest.R;
import com.alvenor.hexchest.audio.SoundPlayer;
import com.alvenor.hexchest.data.GameState;
import com.alvenor.hexchest.views.ToastHelper;

class BulkBuyConfirmListener implements DialogInterface.OnClickListener
{
	final BulkBuyLongClickListener listener;
	final EditText amountInput;
	
	BulkBuyConfirmListener(BulkBuyLongClickListener listener, EditText amountInput)
	{
		this.listener = listener;
		this.amountInput = amountInput;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Returning here does nothing further; the AlertDialog still closes, since a positive
		// button dismisses it.
		if(amountInput.getText().toString().isEmpty() ||
				(Integer.valueOf(amountInput.getText().toString()) <= 0))
			return;
		
		// Stops when the quantity is more than the item's limit leaves; a bonus of -1 means
		// unlimited.
		if((listener.item.getBonus() != -1)
				&& (listener.item.getBonus() -
						GameState.getInstance().getCounter(listener.item.getKey()) < Integer.valueOf(amountInput.getText().toString())))
			return;
		
		// Check for currency
		GameState gs = GameState.getInstance();
		// The balance and the currency name come from the same switch, so the toast always names
		// the currency that was checked.
		double playerMoney;
		int thing;
		
		switch (listener.item.getCurrency())
		{
			case 0:
				playerMoney = gs.getGold();
				thing = R.string.common_currency_gold;
				break;
			
			case 1:
				playerMoney = gs.getCoins();
				thing = R.string.common_currency_essence_blue;
				break;
			
			case 2:
				playerMoney = gs.getEnergy();
				thing = R.string.common_currency_essence_orange;
				break;
			
			default:
				playerMoney = gs.getGold();
				thing = R.string.common_currency_gold;
				break;
		}
		
		String typeOfCurrency = listener.adapter.activity.getString(thing);
		
		// Does the player have enough currency for the item?
		final double painter = GameHelper.shopItemPrice(listener.item);
		
		// Example: a price of 40 and an amount of 3 gives 120, so a gold balance of 100 shows the
		// toast and nothing is spent.
		if((painter * Integer.valueOf(amountInput.getText().toString())) > playerMoney)
		{
			ToastHelper.showToast(listener.adapter.activity, listener.adapter.activity.getString(R.string.common_not_enough_currency, typeOfCurrency), Toast.LENGTH_LONG);
			return;
		}
		
		// Take the currency, give the item
		switch (listener.item.getCurrency())
		{
			case 0:
				// Gold is spent as a double, while the coins and energy totals are cast to int. A
				// price of 12.5 times 3 therefore spends 37 in those currencies.
				gs.spendGold(painter * Integer.valueOf(amountInput.getText().toString()));
				break;
			
			case 1:
				gs.spendCoins((int) (painter * Integer.valueOf(amountInput.getText().toString())));
				break;
			
			case 2:
				gs.spendEnergy((int) (painter * Integer.valueOf(amountInput.getText().toString())));
				break;
			
			default:
				gs.spendGold(painter * Integer.valueOf(amountInput.getText().toString()));
				break;
		}
		// The counter is increased only after granting, and the limit check below and the count
		// label both read this updated counter.
		listener.item.grant(Integer.valueOf(amountInput.getText().toString()));
		gs.addCounter(listener.item.getKey(), Integer.valueOf(amountInput.getText().toString()));
		
		listener.adapter.activity.refreshCurrencies();
		listener.adapter.notifyDataSetChanged();
		
		// Example: a limit of 10 with a counter of 10 gives 0, so the parent dialog's buy button
		// gets the disabled background and the limit label appears.
		if((listener.item.getBonus() != -1)
				&& (listener.item.getBonus() -
						GameState.getInstance().getCounter(listener.item.getKey()) <= 0d))
		{
			listener.buyButton.setBackground(ContextCompat.getDrawable(listener.adapter.activity, R.drawable.background_button_buy_disabled));
			listener.limitView.setVisibility(View.VISIBLE);
		}
		
		// An unlimited item shows only the purchase count; a limited item shows the count and the
		// limit.
		listener.countView.setText(listener.item.getBonus() == -1 ? listener.adapter.activity.getString(R.string.shop_buy_count_unlimited, (int) GameState.getInstance().getCounter(listener.item.getKey())) : listener.adapter.activity.getString(R.string.shop_buy_count_limited, (int) GameState.getInstance().getCounter(listener.item.getKey()), listener.item.getBonus()));
		
		// Play sound effect
		new SoundPlayer().play(listener.adapter.activity, R.raw.sfx_shop_buy);
		
		// Vibrate
		GameHelper.vibrate(listener.adapter.activity, 50L);
	}
}
