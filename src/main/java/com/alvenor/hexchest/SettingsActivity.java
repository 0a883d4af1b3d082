/*
 * Shows the game's settings screen as a preference fragment and reacts to taps on keyed rows:
 * language, contact mail, background music, licences, share reward, clearing the save, statistics,
 * Play Games sign-in and sign-out, cloud save and load, and achievements. onCreate creates the
 * fragment and stores it in a static field, which onResume, refreshCurrencies and onActivityResult
 * read to update the login row and enable or disable the cloud rows. Cloud work runs on background
 * threads with OkHttp against GameApplication.saveGameUrl, behind a spinner, and reports back
 * through runOnUiThread. The local save is the private file "savegame": cloud save reads it, cloud
 * load overwrites it and clearing deletes it.
 */
package com.alvenor.hexchest;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.canhub.cropper.GameHelper;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.alvenor.hexchest.audio.SoundPlayer;
import com.alvenor.hexchest.data.GameState;
import com.alvenor.hexchest.data.GameStats;
import com.alvenor.hexchest.data.ProgressStore;
import com.alvenor.hexchest.data2.GameDataIO;
import com.alvenor.hexchest.views.ToastHelper;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import androidx.core.content.ContextCompat;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class SettingsActivity extends BaseActivity {

	/**
	 * Set in onCreate. The activity's other methods and the share reward callback reach the
	 * fragment through this field, so they depend on onCreate having run first.
	 */
	private static SettingsFragment settingsFragment;

	/**
	 * Preference screen inflated from R.xml.settings. Taps on its rows arrive in
	 * onPreferenceTreeClick, which branches on the preference key.
	 */
	public static class SettingsFragment extends PreferenceFragment {

		/**
		 * Default shared preferences of the host activity, assigned in onCreate. The click
		 * handlers read the music flag, the notification token and the cloud load cooldown from
		 * it.
		 */
		SharedPreferences preferences;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// The preferences must be inflated before findPreference("LANGUAGE") below, or that
			// lookup returns null.
			addPreferencesFromResource(R.xml.settings);

			preferences =
					PreferenceManager.getDefaultSharedPreferences(getActivity());

			// Apply the chosen language and restart from the splash screen
			findPreference("LANGUAGE").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// The new code is also written here, so it is stored before the restart below
					// is started.
					preferences.edit().putString("LANGUAGE", (String)newValue).apply();

					// newValue is a language code from the list preference, such as "de", and
					// becomes the Locale directly.
					Locale locale = new Locale((String)newValue);

					Resources res = getResources();
					DisplayMetrics dm = res.getDisplayMetrics();
					Configuration conf = res.getConfiguration();
					conf.locale = locale;
					// This changes the app-wide resource configuration, but screens already built
					// keep their old text, which is why the app restarts below.
					res.updateConfiguration(conf, dm);

					// Restarting at the splash screen rebuilds every screen with the new locale.
					// Finishing the activity removes this settings screen from the back stack.
					Intent intent = new Intent(getActivity(), SplashActivity.class);
					startActivity(intent);
					getActivity().finish();

					// Returning true accepts the change.
					return true;
				}
			});
		}

		/**
		 * Handles each known key in its own branch and passes every click on to super at the end.
		 * The lint suppression covers the statistics view, which is inflated with a null root.
		 */
		@SuppressLint("InflateParams")
		@Override
		public boolean onPreferenceTreeClick(final PreferenceScreen preferenceScreen, final Preference preference) {
			if(preference.getKey().equals("CONTACT")) {
				// Builds a mailto URI with a subject and a body of diagnostic lines: maker and
				// model, kernel version and API level, the version code prefixed with "HXC", the
				// device id, and the stored notification token, or "N/A" when there is none.
				StringBuilder url = new StringBuilder("mailto:")
						.append(getString(R.string.settings_other_contact_email_to))
						.append("?subject=")
						.append(getString(R.string.settings_other_contact_email_subject))
						.append("&body=\n\n\n---------------\n")
						.append("Device: ").append(Build.MANUFACTURER).append(" ").append(Build.MODEL).append("\n")
						.append("OS: ").append(System.getProperty("os.version")).append(" - API").append(Build.VERSION.SDK_INT).append("\n")
						.append("App version: ").append("HXC").append(GameApplication.getVersionCode(getActivity())).append("\n")
						.append("Client ID: ").append(GameState.getInstance().getDeviceId()).append("\n")
						.append("Game ID: ").append(preferences.getString("PREF_NOTIFICATION_TOKEN", "N/A"));

				// Optionally append Playgames
				if (((SettingsActivity) getActivity()).isSignedIn() && GameApplication.player != null) {
					// The Play Games line is added only when the user is signed in and the player
					// object has been loaded.
					url.append("\n").append("Play Games ID: ").append(((SettingsActivity) getActivity()).getPlayerId());
				}

				Uri uri = Uri.parse(url.toString());

				// ACTION_SENDTO with a mailto URI narrows the targets to mail apps, and the
				// chooser lets the user pick one.
				Intent intent = new Intent(Intent.ACTION_SENDTO);
				intent.setData(uri);
				startActivity(Intent.createChooser(intent, getString(R.string.settings_other_contact_prompt)));

			} else if(preference.getKey().equals("ENABLE_BGM")) {
				// By the time this click arrives, the checkbox has already toggled and stored its
				// new value, so true means music was just switched on. The default of true matches
				// a missing value.
				if(preferences.getBoolean("ENABLE_BGM", true)) {
					// MediaPlayer.create returns null when the resource cannot be prepared, hence
					// the check before use.
					bgmPlayer = MediaPlayer.create(getActivity(), R.raw.bgm);

					if(bgmPlayer != null) {
						// Both channels are set to 20% volume, and looping keeps the track running
						// until the switch is turned off.
						bgmPlayer.setVolume(0.2f, 0.2f);
						bgmPlayer.setLooping(true);
						bgmPlayer.start();
					}

				} else {
					if(bgmPlayer != null) {
						bgmPlayer.stop();
						// Releasing frees the native player. Nulling the field lets the next
						// enable create a fresh player and keeps a released one from being stopped
						// again.
						bgmPlayer.release();
						bgmPlayer = null;
					}
				}

			} else if(preference.getKey().equals("VERSION")) {
				// Licence text is a string resource rendered as HTML. The neutral button opens the
				// changelog page in a browser.
				AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
				dialog.setTitle(getString(R.string.settings_other_licenses_title));

				dialog.setMessage(Html.fromHtml(getString(R.string.settings_other_licenses_content)));

				dialog.setNeutralButton(R.string.licenses_dialog_changelog,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.devsite.example/hxc_changelog.html")));
							}
						});
				dialog.setPositiveButton(android.R.string.ok, null);
				dialog.show();

			} else if(preference.getKey().equals("SHARE")) {
				// Offers every activity that accepts plain-text ACTION_SEND in an app-drawn list
				// instead of the system chooser.
				final Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.settings_other_share_text));
				final List<ResolveInfo> resInfo =
						getActivity().getPackageManager().queryIntentActivities(sendIntent, 0);

				// Labels are added in the same order as resInfo, so a tapped index maps straight
				// back to its ResolveInfo.
				ArrayList<String> items = new ArrayList<>();
				for (ResolveInfo info : resInfo) {
					items.add(info.loadLabel(getActivity().getPackageManager()).toString());
				}

				AlertDialog.Builder m_Dialog = new AlertDialog.Builder(getActivity());
				m_Dialog.setTitle(R.string.wallpaper_preview_share_using);
				m_Dialog.setItems(items.toArray(new CharSequence[items.size()]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ResolveInfo info = resInfo.get(which);
						// Naming the package sends the intent to the chosen app without any
						// further chooser.
						sendIntent.setPackage(info.activityInfo.packageName);
						startActivity(sendIntent);

						// The paused flag here marks the share reward as already claimed. onResume
						// shows the plain summary when it is set and the reward summary when it is
						// not.
						if(!GameState.getInstance().isPaused()) {
							AlertDialog.Builder dialog1 = new AlertDialog.Builder(getActivity());
							dialog1.setMessage(R.string.settings_other_share_done);
							dialog1.setPositiveButton(android.R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// The flag is set before the currencies are added, so
											// each later share skips this dialog and the reward is
											// granted once.
											GameState.getInstance().setPaused(true);

											// The reward is 5 gems and 5 tokens.
											GameState.getInstance().addGems(5);
											GameState.getInstance().addTokens(5);

											// Goes through the static fragment reference to switch
											// the row to its no-reward summary at once.
											settingsFragment.findPreference("SHARE").setSummary(R.string.settings_other_share_desc);

											// The save file is written off the main thread.
											new Thread(new Runnable() {
												@Override
												public void run() {
													GameDataIO.writeSave(getActivity());
												}
											}).start();
										}
									});
							// Not cancelable, so the dialog closes only through OK, which grants
							// the reward.
							dialog1.setCancelable(false);
							dialog1.show();
						}
					}
				});
				m_Dialog.create().show();
			
			} else if(preference.getKey().equals("CLEAR")) {
				// After confirmation, deletes the save file, resets the three game singletons and
				// closes the settings screen.
				AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
				dialog.setTitle(android.R.string.dialog_alert_title);
				dialog.setMessage(R.string.settings_save_clear_confirm);
				dialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								getActivity().deleteFile("savegame");
								GameState.getInstance().reset();
								GameStats.getInstance().resetInstance();
								ProgressStore.getInstance().resetInstance();
								getActivity().finish();
							}
						});
				dialog.setNegativeButton(android.R.string.no, null);
				dialog.show();

			} else if(preference.getKey().equals("STATISTICS")) {
				// The statistics layout is filled below and shown inside a plain dialog.
				View customView =
						View.inflate(getActivity(), R.layout.dialog_statistics, null);

				TextView totalTaps = (TextView) customView.findViewById(R.id.dialog_statistics_totaltaps);
				TextView timeTapping = (TextView) customView.findViewById(R.id.dialog_statistics_timetapping);
				TextView maxTimeTapping = (TextView) customView.findViewById(R.id.dialog_statistics_maxtimetapping);
				TextView maxGoldPerSecond = (TextView) customView.findViewById(R.id.dialog_statistics_maxgoldpersecond);
				TextView totalGoldEarn = (TextView) customView.findViewById(R.id.dialog_statistics_totalgoldearn);
				TextView totalGoldEarnByTap = (TextView) customView.findViewById(R.id.dialog_statistics_totalgoldearnbytap);
				TextView totalGoldEarnPassive = (TextView) customView.findViewById(R.id.dialog_statistics_totalgoldearnpassive);
				TextView totalGoldEarnMinigames = (TextView) customView.findViewById(R.id.dialog_statistics_totalgoldearnminigames);
				TextView totalChestsEarnedByTap = (TextView) customView.findViewById(R.id.dialog_statistics_totalchestsearnedbytap);
				TextView totalKeysEarnedByTap = (TextView) customView.findViewById(R.id.dialog_statistics_totalkeysearnedbytap);
				TextView totalBlueEssenceEarnedByTap = (TextView) customView.findViewById(R.id.dialog_statistics_totalblueessenceearnedbytap);
				TextView totalOrangeEssenceEarnedByTap = (TextView) customView.findViewById(R.id.dialog_statistics_totalorangeessenceearnedbytap);
				TextView openedChests = (TextView) customView.findViewById(R.id.dialog_statistics_openedchests);
				TextView forgedShards = (TextView) customView.findViewById(R.id.dialog_statistics_forgedshards);
				TextView disenchantedShards = (TextView) customView.findViewById(R.id.dialog_statistics_disenchantedshards);
				TextView upgradedShards = (TextView) customView.findViewById(R.id.dialog_statistics_upgradedshards);

				// The stored millisecond values are also turned into Dates, so the formatter below
				// can supply the minutes and seconds.
				Date playTime = new Date(GameStats.getInstance().getPlayTimeMillis());
				Date lastSession = new Date(GameStats.getInstance().getLastSessionMillis());
				// The formatter supplies only ":mm:ss", and the hours are prepended separately.
				// For 3,723,000 ms that gives 1 + ":02:03" = "1:02:03". For 90,000,000 ms it gives
				// "25:00:00", so hours are not wrapped at 24.
				SimpleDateFormat sdfPlayTime = new SimpleDateFormat(":mm:ss", Locale.ENGLISH);
				// Durations, so format without the local time zone offset
				sdfPlayTime.setTimeZone(TimeZone.getTimeZone("UTC"));
				String playTimeFormatted = TimeUnit.MILLISECONDS.toHours(GameStats.getInstance().getPlayTimeMillis()) + sdfPlayTime.format(playTime);
				String lastSessionFormatted = TimeUnit.MILLISECONDS.toHours(GameStats.getInstance().getLastSessionMillis()) + sdfPlayTime.format(lastSession);

				// Fill in the data
				totalTaps.setText(String.valueOf(GameStats.getInstance().getGamesPlayed()));
				// Each view receives the GameStats value named on its line. Gold totals go through
				// GameHelper.formatGold, and counts use plain String.valueOf.
				timeTapping.setText(playTimeFormatted);
				maxTimeTapping.setText(lastSessionFormatted);
				maxGoldPerSecond.setText(String.valueOf(GameStats.getInstance().getBestAverageScore()));
				totalGoldEarn.setText(String.valueOf(GameHelper.formatGold(GameStats.getInstance().getTotalScore())));
				totalGoldEarnByTap.setText(String.valueOf(GameHelper.formatGold(GameStats.getInstance().getGoldByTap())));
				totalGoldEarnPassive.setText(String.valueOf(GameHelper.formatGold(GameStats.getInstance().getTotalEarnings())));
				totalGoldEarnMinigames.setText(String.valueOf(GameHelper.formatGold(GameStats.getInstance().getGoldByMinigames())));
				totalChestsEarnedByTap.setText(String.valueOf(GameStats.getInstance().getChestsByTap()));
				totalKeysEarnedByTap.setText(String.valueOf(GameStats.getInstance().getKeysByTap()));
				totalBlueEssenceEarnedByTap.setText(String.valueOf(GameStats.getInstance().getBlueEssenceByTap()));
				totalOrangeEssenceEarnedByTap.setText(String.valueOf(GameStats.getInstance().getOrangeEssenceByTap()));
				openedChests.setText(String.valueOf(GameStats.getInstance().getOpenedCount()));
				forgedShards.setText(String.valueOf(GameStats.getInstance().getForgedCount()));
				disenchantedShards.setText(String.valueOf(GameStats.getInstance().getDisenchantedCount()));
				upgradedShards.setText(String.valueOf(GameStats.getInstance().getUpgradedCount()));

				AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
				dialog.setTitle(R.string.settings_save_statistics);
				dialog.setView(customView);
				dialog.setPositiveButton(android.R.string.ok, null);
				dialog.show();

			} else if(preference.getKey().equals("LOGIN")) {
				// When not signed in, starts the sign-in intent from the activity with request
				// code 9001, which onActivityResult checks. When signed in, asks for confirmation
				// before signing out.
				if(!((SettingsActivity) getActivity()).isSignedIn()) {
					getActivity().startActivityForResult(GameApplication.getSignInClient(GameApplication.getAppContext()).getSignInIntent(),
							9001);

				} else {
					AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
					dialog.setTitle(R.string.settings_save_logoff);
					dialog.setMessage(R.string.settings_save_logoff_confirm);
					// SignOutHandler carries a reference to this fragment, and
					// SignOutCompleteListener reads it from the handler passed in as this.
					dialog.setPositiveButton(android.R.string.ok, new SignOutHandler() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									GameApplication.getSignInClient(GameApplication.getAppContext())
											.signOut().addOnCompleteListener(new SignOutCompleteListener(this));
								}
							});
					dialog.setNegativeButton(android.R.string.no, null);
					dialog.show();
				}

			} else if(preference.getKey().equals("GAME_SAVE")) {
				// Cloud save is refused with a dialog unless the user is signed in. Otherwise a
				// non-cancelable spinner is shown while a background thread uploads.
				if(!((SettingsActivity) getActivity()).isSignedIn()) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
					dialog.setMessage(R.string.settings_save_cloud_error);
					dialog.setPositiveButton(android.R.string.ok, null);
					dialog.setCancelable(false);
					dialog.show();

				} else {
					final ProgressDialog progress = new ProgressDialog(getActivity());
					progress.setMessage(getString(R.string.settings_save_cloud_save_progress));
					progress.setIndeterminate(true);
					progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progress.setCancelable(false);
					progress.show();

					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								final String saveGameUrl = GameApplication.saveGameUrl;
								// Service config is loaded when the URL is unset. The request
								// below reads GameApplication.saveGameUrl again, not this local
								// copy, so it picks up the loaded value.
								if (saveGameUrl == null || saveGameUrl.isEmpty()) {
									GameApplication.loadServiceConfig();
								}

								final String playerId = ((SettingsActivity) getActivity()).getPlayerId();
								// The whole savegame file is read into memory. If the file is
								// missing, the error goes to the catch and the error toast.
								DataInputStream in = new DataInputStream(new BufferedInputStream(getActivity().openFileInput("savegame")));
								byte[] bytes = new byte[in.available()];
								in.readFully(bytes);
								in.close();

								final MediaType MEDIA_TYPE = MediaType.get("application/savedgame");
								final RequestBody data = RequestBody.create(MEDIA_TYPE, bytes);

								// Multipart form: player id, gold with no decimals in English
								// format (1234.6 becomes "1235"), current rank, and the file part
								// named "savegame_" plus the player id.
								MultipartBody.Builder formBodyBuilder = new MultipartBody.Builder();
								formBodyBuilder.setType(MultipartBody.FORM);
								formBodyBuilder.addFormDataPart("playerId", playerId);
								formBodyBuilder.addFormDataPart("gold", String.format(Locale.ENGLISH, "%.0f", GameState.getInstance().getGold()));
								formBodyBuilder.addFormDataPart("rank", String.valueOf(GameHelper.currentRank()));
								formBodyBuilder.addFormDataPart("savedgame", "savegame_" + playerId, data);


								final MultipartBody form = formBodyBuilder.build();
								// POSTs to the save URL with action=save.
								final Request request = new Request.Builder()
										.url(GameApplication.saveGameUrl + "?action=save")
										.post(form)
										.build();

								final OkHttpClient client = new OkHttpClient();

								final Call call = client.newCall(request);

								// execute blocks until the response arrives, which is why the
								// upload runs on this worker thread.
								Response response = call.execute();

								if(response.isSuccessful()) {
									// Success
									if (getActivity() != null) {
										getActivity().runOnUiThread(new Runnable() {
											@Override
											public void run() {
												progress.dismiss();
												ToastHelper.show(getActivity(), R.string.settings_save_cloud_save_progress_ok, Toast.LENGTH_LONG);
											}
										});
									}

								} else {
									// A non-2xx reply is turned into an exception, so it shares
									// the error toast path.
									throw new Exception();
								}

							} catch (final Exception ex) {
								// getActivity returns null once the fragment is detached. In that
								// case the UI update is skipped.
								if (getActivity() != null) {
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											progress.dismiss();
											ToastHelper.show(getActivity(), R.string.settings_save_cloud_save_progress_error, Toast.LENGTH_LONG);
										}
									});
								}
							}

							progress.dismiss();
						}
					});
					t.start();
				}

			} else if(preference.getKey().equals("GAME_LOAD")) {
				// Cloud load needs sign-in, and it is also limited by a cooldown stored in
				// GAME_LOAD_TIMER.
				if (!((SettingsActivity) getActivity()).isSignedIn()) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
					dialog.setMessage(R.string.settings_save_cloud_error);
					dialog.setPositiveButton(android.R.string.ok, null);
					dialog.setCancelable(false);
					dialog.show();

				} else if (System.currentTimeMillis() - preferences.getLong("GAME_LOAD_TIMER", 0) < (10 * 60000)) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
					dialog.setMessage(R.string.settings_save_cloud_timer);
					dialog.setPositiveButton(android.R.string.ok, null);
					dialog.setCancelable(false);
					dialog.show();

				} else {
					final ProgressDialog progress = new ProgressDialog(getActivity());
					progress.setMessage(getString(R.string.settings_save_cloud_load_progress));
					progress.setIndeterminate(true);
					progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progress.setCancelable(false);
					progress.show();

					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								final String saveGameUrl = GameApplication.saveGameUrl;
								if (saveGameUrl == null || saveGameUrl.isEmpty()) {
									GameApplication.loadServiceConfig();
								}

								final String playerId = ((SettingsActivity) getActivity()).getPlayerId();
								// Asks the server what it holds for this player. The reply is "-1"
								// when nothing is stored, and otherwise "gold|rank|date".
								final Request request = new Request.Builder()
										.url(GameApplication.saveGameUrl + "?action=list&playerId=" + playerId)
										.build();

								final OkHttpClient client = new OkHttpClient();

								final Call call = client.newCall(request);

								Response response = call.execute();
								// The body is read before the success check, so a failing reply's
								// text can go into the exception thrown further down.
								final String responseText = response.body().string();
								if(response.isSuccessful()) {
									// Success
									if(responseText.equalsIgnoreCase("-1")) {
										getActivity().runOnUiThread(new Runnable() {
											@Override
											public void run() {
												progress.dismiss();
												ToastHelper.show(getActivity(), R.string.settings_save_cloud_load_empty, Toast.LENGTH_LONG);
											}
										});

									} else {
										// The pipe is escaped because split takes a regex. For
										// "1500|3|<date>", gold is formatted from 1500.0, rank 3
										// is turned into its name, and the date is shown as
										// received.
										final String gold = GameHelper.formatGold(Double.parseDouble(responseText.split("\\|")[0]));
										final String rank = GameHelper.rankName(getActivity().getApplicationContext(), Integer.valueOf(responseText.split("\\|")[1]));
										final String date = responseText.split("\\|")[2];

										// Ask to load
										if (getActivity() != null) {
											getActivity().runOnUiThread(new Runnable() {
												@Override
												public void run() {
													// The list spinner closes before the confirmation
													// dialog opens. Nothing is downloaded unless the
													// user taps Load.
													progress.dismiss();

													AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
													dialog.setTitle(R.string.settings_save_cloud_load_info_title);
													dialog.setMessage(getString(R.string.settings_save_cloud_load_info_desc, gold, rank, date));
													dialog.setPositiveButton(R.string.settings_save_cloud_load_info_load,
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(DialogInterface dialog, int which) {
																	// A new spinner covers the download step. It shadows
																	// the outer one, which is already dismissed.
																	final ProgressDialog progress = new ProgressDialog(getActivity());
																	progress.setMessage(getString(R.string.settings_save_cloud_load_progress));
																	progress.setIndeterminate(true);
																	progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
																	progress.setCancelable(false);
																	progress.show();

																	Thread t = new Thread(new Runnable() {
																		@Override
																		public void run() {
																			// The outer thread only starts this inner thread,
																			// which does the download, writes the file and
																			// applies the save.
																			new Thread(new Runnable() {
																				@Override
																				public void run() {
																					try {
																						// Connect and load new data
																						final String playerId = ((SettingsActivity) getActivity()).getPlayerId();
																						// Fetches the stored save bytes with action=load.
																						final Request request = new Request.Builder()
																								.url(GameApplication.saveGameUrl + "?action=load&playerId=" + playerId)
																								.build();

																						final OkHttpClient client = new OkHttpClient();

																						final Call call = client.newCall(request);

																						Response response = call.execute();
																						// On a non-success reply, an exception is thrown
																						// before the file is opened, so the local savegame
																						// stays untouched.
																						if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);

																						// MODE_PRIVATE truncates the file, so the downloaded
																						// bytes fully replace the old save.
																						FileOutputStream out = getActivity().openFileOutput("savegame", Context.MODE_PRIVATE);
																						out.write(response.body().bytes());
																						out.close();

																						// Reset old data and apply new
																						GameDataIO.saveLoaded = false;
																						// Runs only after the new file is written and
																						// GameDataIO.saveLoaded is cleared on the line
																						// above.
																						GameDataIO.applySave(getActivity());

																						getActivity().runOnUiThread(new Runnable() {
																							@Override
																							public void run() {
																								progress.dismiss();
																								ToastHelper.show(getActivity(), R.string.settings_save_cloud_load_progress_ok, Toast.LENGTH_LONG);
																							}
																						});

																					} catch (final Exception ex) {
																						// The trace is printed, and then the user sees the
																						// failure toast.
																						ex.printStackTrace();

																						getActivity().runOnUiThread(new Runnable() {
																							@Override
																							public void run() {
																								progress.dismiss();
																								ToastHelper.show(getActivity(), R.string.settings_save_cloud_load_progress_fail, Toast.LENGTH_LONG);
																							}
																						});
																					}

																					// Set time of last use
																					PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
																							.putLong("GAME_LOAD_TIMER", System.currentTimeMillis())
																							.putBoolean("PREF_SHOW_TUTORIAL_OPEN_CHEST", false)
																							.apply();
																				}
																			}).start();
																		}
																	});
																	t.start();
																}
															});
													dialog.setNegativeButton(android.R.string.cancel, null);
													dialog.setCancelable(false);
													dialog.show();
												}
											});
										}
									}

								} else {
									// A non-success list reply is rethrown with the server text
									// and ends in the failure toast below.
									throw new Exception(responseText);
								}

							} catch (final Exception ex) {
								ex.printStackTrace();

								if (getActivity() != null) {
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											progress.dismiss();
											ToastHelper.show(getActivity(), R.string.settings_save_cloud_load_progress_fail, Toast.LENGTH_LONG);
										}
									});
								}
							} // End overall try-catch

							progress.dismiss();
						}
					});

					t.start();
				}

			} else if(preference.getKey().equals("ACHIEVEMENTS")) {
				// Without sign-in, an explanation is shown. Otherwise the Play Games achievements
				// intent is requested, and both of its listeners receive this fragment.
				if(!((SettingsActivity) getActivity()).isSignedIn()) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
					dialog.setTitle(R.string.settings_save_achievements);
					dialog.setMessage(R.string.settings_save_achievements_not_connected);
					dialog.setNegativeButton(android.R.string.ok, null);
					dialog.show();

				} else {
					Games.getAchievementsClient(getActivity(), GameApplication.signedInAccount)
							.getAchievementsIntent()
							.addOnSuccessListener(new SignInIntentListener(this))
							.addOnFailureListener(new SignInFailureListener(this));
				}
			}

			// Every click, handled or not, is still passed to the framework.
			return super.onPreferenceTreeClick(preferenceScreen, preference);
		}

		/**
		 * The sign-out confirmation's listener; SignOutCompleteListener reads its fragment.
		 */
		abstract class SignOutHandler implements DialogInterface.OnClickListener {
			/**
			 * Captures the enclosing fragment so code holding only the handler can still reach it.
			 */
			final SettingsFragment fragment = SettingsFragment.this;
		}

		/**
		 * Runs after the fragment view exists, so android.R.id.list can be found in the activity.
		 */
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			ListView list = (ListView) getActivity().findViewById(android.R.id.list);
			Drawable divider = ContextCompat.getDrawable(getActivity(), R.drawable.hextech_settings_divider);
			list.setDivider(divider);
			// The divider is drawn 2 pixels tall.
			list.setDividerHeight(2);
		}
	}

	/**
	 * May be called from any thread, so the update is posted to the UI thread. It applies the same
	 * signed-in or signed-out state to the login row and the cloud rows as onResume does.
	 */
	@Override
	public void refreshCurrencies() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Preference loginPreference = settingsFragment.findPreference("LOGIN");

				if(isSignedIn()) {
					loginPreference.setIcon(R.drawable.ic_settings_logoff);
					loginPreference.setTitle(R.string.settings_save_logoff);
					loginPreference.setSummary(R.string.settings_save_logoff_desc);
					settingsFragment.findPreference("GAME_SAVE").setEnabled(true);
					settingsFragment.findPreference("GAME_LOAD").setEnabled(true);

				} else {
					loginPreference.setIcon(R.drawable.ic_settings_login);
					loginPreference.setTitle(R.string.settings_save_login);
					loginPreference.setSummary(R.string.settings_save_login_desc);
					settingsFragment.findPreference("GAME_SAVE").setEnabled(false);
					settingsFragment.findPreference("GAME_LOAD").setEnabled(false);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// When request 9002 returns with a reconnect required, the user is signed out and the rows
		// are shown in signed-out form with cloud save and load disabled.
		if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED
				&& requestCode == 9002) {
			GameApplication.getSignInClient(GameApplication.getAppContext()).signOut();

			Preference loginPreference = settingsFragment.findPreference("LOGIN");
			loginPreference.setIcon(R.drawable.ic_settings_login);
			loginPreference.setTitle(R.string.settings_save_login);
			loginPreference.setSummary(R.string.settings_save_login_desc);
			settingsFragment.findPreference("GAME_SAVE").setEnabled(false);
			settingsFragment.findPreference("GAME_LOAD").setEnabled(false);
		}

		// Sign-in finished successfully
		if (requestCode == 9001 && resultCode == RESULT_OK) {
			if(isSignedIn()) {
				new Thread(new AchievementsLoadRunnable(this)).start();
			}
		}

		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		// Plays the back sound, then finishes with the slide-out transition set before super runs.
		SoundPlayer sound = new SoundPlayer();
		sound.play(this, R.raw.sfx_common_back);

		finish();
		overridePendingTransition(R.anim.slide_top_next, R.anim.slide_top_prev);
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Puts the fragment in the content root and stores it in the static field used by the
		// other methods.
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		settingsFragment = new SettingsFragment();
		fragmentTransaction.replace(android.R.id.content, settingsFragment);
		fragmentTransaction.commit();
	}

	@Override
	protected void onResume() {
		// The version row shows its label followed by versionName. If the package lookup fails, it
		// falls back to the licences title.
		Preference versionPreference = settingsFragment.findPreference("VERSION");

		try {
			versionPreference.setTitle(getResources().getString(R.string.settings_other_version)
					+ " " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			versionPreference.setTitle(getResources().getString(R.string.settings_other_licenses_title));
		}

		Preference loginPreference = settingsFragment.findPreference("LOGIN");

		// Same row states as refreshCurrencies: sign-out row with cloud rows enabled when signed
		// in, otherwise sign-in row with them disabled.
		if(isSignedIn()) {
			loginPreference.setIcon(R.drawable.ic_settings_logoff);
			loginPreference.setTitle(R.string.settings_save_logoff);
			loginPreference.setSummary(R.string.settings_save_logoff_desc);
			settingsFragment.findPreference("GAME_SAVE").setEnabled(true);
			settingsFragment.findPreference("GAME_LOAD").setEnabled(true);

		} else {
			loginPreference.setIcon(R.drawable.ic_settings_login);
			loginPreference.setTitle(R.string.settings_save_login);
			loginPreference.setSummary(R.string.settings_save_login_desc);
			settingsFragment.findPreference("GAME_SAVE").setEnabled(false);
			settingsFragment.findPreference("GAME_LOAD").setEnabled(false);
		}

		// The summary shows the reward text until the share reward has been claimed, which sets
		// the paused flag.
		Preference sharePreference = settingsFragment.findPreference("SHARE");
		sharePreference.setSummary((GameState.getInstance().isPaused()) ?
				R.string.settings_other_share_desc : R.string.settings_other_share_reward_desc);

		Preference preference = settingsFragment.findPreference("LANGUAGE");
		// The row title uses the stored code: "es" picks entry 1 of the language array, "de" picks
		// entry 2, and anything else, including the default "en", picks entry 0.
		final String code = PreferenceManager.getDefaultSharedPreferences(this).getString("LANGUAGE", "en");

		if(code.equalsIgnoreCase("es"))
			preference.setTitle(getString(R.string.settings_other_language_current, getResources().getStringArray(R.array.settings_other_languages)[1]));
		else if(code.equalsIgnoreCase("de"))
			preference.setTitle(getString(R.string.settings_other_language_current, getResources().getStringArray(R.array.settings_other_languages)[2]));
		else
			preference.setTitle(getString(R.string.settings_other_language_current, getResources().getStringArray(R.array.settings_other_languages)[0]));

		// super.onResume runs after the rows are updated.
		super.onResume();
	}
}
