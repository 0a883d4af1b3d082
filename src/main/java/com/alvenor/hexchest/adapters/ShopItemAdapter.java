/*
 * Shows one shop tab's items as grid cells and opens a purchase dialog when a cell's icon, name or
 * price is tapped. onBindViewHolder fills each cell and tags its views with their ShopItem. The
 * shared onClick reads that tag and builds a fresh dialog with a close button and a
 * single-purchase button. For items whose rate is 1.0 it also adds a long-press bulk purchase. A
 * single purchase checks the limit and the balance, then spends one unit price and grants one
 * item. It then increments the counter, refreshes the views and adds one to three achievement
 * counts.
 */
package com.alvenor.hexchest.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.canhub.cropper.GameHelper;
import com.alvenor.hexchest.R;
import com.alvenor.hexchest.ShopActivity;
import com.alvenor.hexchest.audio.SoundPlayer;
import com.alvenor.hexchest.data.GameState;
import com.alvenor.hexchest.data.ProgressStore;
import com.alvenor.hexchest.shop.ShopItem;
import com.alvenor.hexchest.shop.ShopTab;
import com.alvenor.hexchest.views.ToastHelper;

class ShopItemAdapter extends RecyclerView.Adapter implements android.view.View.OnClickListener
{
	/**
	 * Looks up the four cell views once when a cell is inflated, so binding only sets their
	 * content.
	 */
	class ShopItemViewHolder extends RecyclerView.ViewHolder
	{
		ImageView icon;
		TextView name;
		TextView price;
		ImageView currency;
		
		ShopItemViewHolder(View v)
		{
			super(v);
			icon = (ImageView) v.findViewById(R.id.element_shop_item_icon);
			name = (TextView) v.findViewById(R.id.element_shop_item_name);
			price = (TextView) v.findViewById(R.id.element_shop_item_price);
			currency = (ImageView) v.findViewById(R.id.element_shop_item_currency);
		}
	}
	
	/**
	 * Package-visible, because the bulk-buy classes reach the activity through adapter.activity
	 * for strings, drawables and currency refreshes.
	 */
	ShopActivity activity;
	/**
	 * Adapter positions map directly to indexes in this tab's item list.
	 */
	private ShopTab tabData;
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		ShopItemViewHolder h = (ShopItemViewHolder) holder;
		ShopItem si = tabData.getItems().get(position);
		double price = GameHelper.shopItemPrice(si);
		
		h.name.setText(si.getTitle(activity));
		// The price is formatted with formatGold whatever the item's currency; only the icon
		// beside it shows which currency it is.
		h.price.setText(GameHelper.formatGold(price));
		h.currency.setImageResource(GameHelper.currencyIcon(si.getCurrency()));
		
		// Icons are found by the name "ic_item_" plus the item key. A key with no matching
		// drawable yields 0, and the view is cleared so a recycled cell drops its last item's icon.
		int icon = activity.getResources().getIdentifier("ic_item_" + si.getKey(), "drawable", activity.getPackageName());
		if(icon != 0)
			h.icon.setImageResource(icon);
		else
			h.icon.setImageDrawable(null);
		
		// Tagging all three views with the item lets the single shared onClick know which item was
		// tapped.
		h.icon.setTag(si);
		h.name.setTag(si);
		h.price.setTag(si);
		h.icon.setOnClickListener(this);
		h.name.setOnClickListener(this);
		h.price.setOnClickListener(this);
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View _v = View.inflate(activity, R.layout.element_shop_item, null);
		return new ShopItemViewHolder(_v);
	}
	
	@Override
	public void onClick(View v)
	{
		// The tag was set in onBindViewHolder, and only icon, name and price views get this
		// listener.
		ShopItem item = (ShopItem) v.getTag();
		
		// Show purchase dialog
		View _v = View.inflate(activity, R.layout.dialog_shop_purchase, null);
		ImageView close = (ImageView) _v.findViewById(R.id.dialog_purchase_close);
		ImageView icon = (ImageView) _v.findViewById(R.id.dialog_purchase_item_icon);
		TextView name = (TextView) _v.findViewById(R.id.dialog_purchase_item_name);
		TextView count = (TextView) _v.findViewById(R.id.dialog_purchase_item_count);
		TextView description = (TextView) _v.findViewById(R.id.dialog_purchase_item_desc);
		TextView limit = (TextView) _v.findViewById(R.id.dialog_purchase_limit);
		TextView price = (TextView) _v.findViewById(R.id.dialog_purchase_item_price);
		ImageView currency = (ImageView) _v.findViewById(R.id.dialog_purchase_item_currency);
		final RelativeLayout buy = (RelativeLayout) _v.findViewById(R.id.dialog_purchase_item_buy);
		
		// Prepare for what we are viewing
		int iconRes = activity.getResources().getIdentifier("ic_item_" + item.getKey(), "drawable", activity.getPackageName());
		// No clearing is needed when the drawable is missing, because this dialog layout is newly
		// inflated on every tap.
		if(iconRes != 0)
			icon.setImageResource(iconRes);
		
		final double painter = GameHelper.shopItemPrice(item);
		
		name.setText(item.getTitle(activity));
		description.setText(item.describe(activity));
		price.setText(GameHelper.formatGold(painter));
		currency.setImageResource(GameHelper.currencyIcon(item.getCurrency()));
		
		// Example: a limit of 5 with a counter of 5 gives 0, so the button only looks disabled. It
		// still takes clicks, and the click handler repeats this check before buying.
		if((item.getBonus() != -1) && (item.getBonus() - GameState.getInstance().getCounter(item.getKey()) <= 0d))
		{
			buy.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_button_buy_disabled));
			limit.setVisibility(View.VISIBLE);
		}
		
		count.setText(item.getBonus() == -1 ? activity.getString(R.string.shop_buy_count_unlimited, (int) GameState.getInstance().getCounter(item.getKey())) : activity.getString(R.string.shop_buy_count_limited, (int) GameState.getInstance().getCounter(item.getKey()), item.getBonus()));
		// For rate-1.0 items the count text is replaced by the multi-buy hint. These are the same
		// items that get the long-press listener below.
		if(item.getRate() == 1.0)
			count.setText(R.string.shop_buy_multi_hint);
		
		// Build and show dialog
		AlertDialog.Builder b = new AlertDialog.Builder(activity);
		b.setView(_v);
		// create() is used instead of show() so the close handler can hold the dialog and dismiss
		// it.
		final AlertDialog d = b.create();
		
		close.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				d.dismiss();
			}
		});
		
		buy.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Repeats the limit check, because the disabled background does not stop the
				// button from being clicked.
				if((item.getBonus() != -1)
						&& (item.getBonus() -
								GameState.getInstance().getCounter(item.getKey()) <= 0d))
					return;
				
				GameState gs = GameState.getInstance();
				double playerMoney;
				int thing;
				
				// Currency types: 0 gold, 1 blue essence, 2 orange essence, 6 gemstones
				switch (item.getCurrency())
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
					
					case 6:
						// Currency 6 is paid from the boost with id 0, and its count is the
						// balance; with no such boost the balance is 0.
						playerMoney = gs.hasBoostId(0) ? gs.findBoost(0).getCount() : 0;
						thing = R.string.open_chest_loot_material_gemstone;
						break;
					
					default:
						playerMoney = gs.getGold();
						thing = R.string.common_currency_gold;
						break;
				}
				
				String typeOfCurrency = activity.getString(thing);
				
				// Does the player have enough currency for the item?
				final double painter = GameHelper.shopItemPrice(item);
				
				// Only one unit's price is compared, since this handler always buys a single item.
				if(painter > playerMoney)
				{
					ToastHelper.showToast(activity, activity.getString(R.string.common_not_enough_currency, typeOfCurrency), Toast.LENGTH_LONG);
					return;
				}
				
				// Take the currency, give the item
				switch (item.getCurrency())
				{
					case 0:
						gs.spendGold(painter);
						break;
					
					case 1:
						gs.spendCoins((int) painter);
						break;
					
					case 2:
						gs.spendEnergy((int) painter);
						break;
					
					case 6:
						// When the balance is at most the cast price, the whole boost entry is
						// removed instead of being counted down. Example: a balance of 3 and a
						// price of 3 removes it, while a balance of 5 and a price of 3 leaves 2.
						double boostCount = (int) painter;
						if(playerMoney <= boostCount)
							gs.removeBoost(gs.findBoost(0));
						else
							gs.findBoost(0).removeCount((int) boostCount);
						break;
					
					default:
						gs.spendGold(painter);
						break;
				}
				item.grant(1);
				// The counter increase is what the limit checks and count labels read afterwards.
				gs.addCounter(item.getKey(), 1);
				
				activity.refreshCurrencies();
				// All cells are redrawn, so their displayed prices come from shopItemPrice again
				// after the purchase.
				notifyDataSetChanged();
				// The price is read again instead of reusing painter, so the dialog shows whatever
				// shopItemPrice returns after this purchase.
				price.setText(GameHelper.formatGold(GameHelper.shopItemPrice(item)));
				
				if((item.getBonus() != -1)
						&& (item.getBonus() -
								GameState.getInstance().getCounter(item.getKey()) <= 0d))
				{
					buy.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_button_buy_disabled));
					limit.setVisibility(View.VISIBLE);
				}
				
				count.setText(item.getBonus() == -1 ? activity.getString(R.string.shop_buy_count_unlimited, (int) GameState.getInstance().getCounter(item.getKey())) : activity.getString(R.string.shop_buy_count_limited, (int) GameState.getInstance().getCounter(item.getKey()), item.getBonus()));
				
				// Play sound effect
				new SoundPlayer().play(activity, R.raw.sfx_shop_buy);
				
				// Vibrate
				GameHelper.vibrate(activity, 50L);
				
				// Local achievement progress is counted on every purchase. The GameHelper.incrementAchievement calls below
				// run only when the activity reports a signed-in player.
				ProgressStore.getInstance().addCount(activity.getString(R.string.achievement_is_there_a_discount), 1);
				ProgressStore.getInstance().addCount(activity.getString(R.string.achievement_dude_calm_down), 1);
				ProgressStore.getInstance().addCount(activity.getString(R.string.achievement_you_have_a_problem), 1);
				
				if(activity.isSignedIn())
				{
					GameHelper.incrementAchievement(activity, activity.getString(R.string.achievement_is_there_a_discount), 1);
					GameHelper.incrementAchievement(activity, activity.getString(R.string.achievement_dude_calm_down), 1);
					GameHelper.incrementAchievement(activity, activity.getString(R.string.achievement_you_have_a_problem), 1);
				}
			}
		});
		
		// Bulk buying is offered only for rate-1.0 items. The listener gets this dialog's button
		// and labels so a bulk purchase can update them.
		if(item.getRate() == 1.0)
		{
			buy.setOnLongClickListener(new BulkBuyLongClickListener(this, item, buy, limit, count));
		}
		
		d.show();
	}
	
	/**
	 * The tab must have a non-null item list, because getItemCount and onBindViewHolder read it
	 * without checks.
	 */
	ShopItemAdapter(ShopActivity a, ShopTab tab)
	{
		activity = a;
		tabData = tab;
	}
	
	@Override
	public int getItemCount()
	{
		return tabData.getItems().size();
	}
}
