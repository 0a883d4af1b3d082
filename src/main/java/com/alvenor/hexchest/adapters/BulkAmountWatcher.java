/*
 * Caps the quantity typed into the bulk-buy field at what the player can pay for. On each text
 * change it reads the balance of the item's currency (codes 0, 1 and 2, with anything else treated
 * as gold). It then multiplies the unit price by the typed amount. If that total is more than the
 * balance, it rewrites the field with the largest whole quantity the player can afford.
 */
package com.alvenor.hexchest.adapters;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.canhub.cropper.GameHelper;
import com.alvenor.hexchest.data.GameState;

class BulkAmountWatcher implements TextWatcher
{
	final BulkBuyLongClickListener listener;
	final EditText amountInput;
	
	BulkAmountWatcher(BulkBuyLongClickListener listener, EditText amountInput)
	{
		this.listener = listener;
		this.amountInput = amountInput;
	}
	
	@Override
	public void afterTextChanged(Editable s)
	{
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after)
	{
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before,
			int count)
	{
		double playerMoney;
		// An emptied field returns here, because Integer.valueOf("") would throw a
		// NumberFormatException.
		if(s.toString().isEmpty())
			return;
		
		GameState gs = GameState.getInstance();
		
		switch (listener.item.getCurrency())
		{
			case 0:
				playerMoney = gs.getGold();
				break;
			
			case 1:
				playerMoney = gs.getCoins();
				break;
			
			case 2:
				playerMoney = gs.getEnergy();
				break;
			
			default:
				playerMoney = gs.getGold();
				break;
		}
		
		// Clamp the amount to what the player can afford
		double painter = GameHelper.shopItemPrice(listener.item);
		// Reads the field itself, not s, which holds the same text. Example: a price of 25 with 10
		// typed gives 250; with a balance of 180 the field becomes floor(180 / 25) = 7.
		double res = painter * Integer.valueOf(amountInput.getText().toString());
		if(res > playerMoney)
		{
			// The watcher is detached around setText, because setText would otherwise call
			// onTextChanged again from inside itself; it is attached again afterwards.
			amountInput.removeTextChangedListener(this);
			amountInput.setText(String.valueOf((int) Math.floor(playerMoney / GameHelper.shopItemPrice(listener.item))));
			amountInput.addTextChangedListener(this);
		}
	}
}
