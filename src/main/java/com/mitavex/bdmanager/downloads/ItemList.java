package com.mitavex.bdmanager.downloads;

import android.os.SystemClock;

import com.mitavex.bdmanager.AppUtil;
import com.mitavex.bdmanager.Main;
import com.mitavex.bdmanager.Pref;
import com.mitavex.bdmanager.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

public final class ItemList {

	/**
	 * Every change to the list, and every read through the helpers below, locks on this list. The
	 * other methods iterate a snapshot, so they never hold the lock.
	 */
	private static ArrayList<DownloadItem> items = new ArrayList<DownloadItem>();

	/*

		I. SINCRONIZARE

	*/

	public static ArrayList<DownloadItem> snapshot() {
		synchronized (items) {
			// The clone is shallow. Callers get a new list holding the same DownloadItem objects.
			return (ArrayList<DownloadItem>) items.clone();
		}
	}

	public static int count() {
		synchronized (items) {
			return items.size();
		}
	}

	public static void clear() {
		synchronized (items) {
			items.clear();
		}
	}

	// nota: intervertirea pozitiilor itemilor impune recalcularea sortKey-ului

	private static void updatePositions() {
		// After every add, remove, move or sort, sortKey equals the index in items. including()
		// and sort case 1 rely on this.
		synchronized (items) {
			for (int i = 0; i < items.size(); i++) {
				items.get(i).sortKey = i;
			}
		}
	}

	// sortare lista si recalcul sortKey

	public static void sort(/* criteriu_sortare */int cs) {
		synchronized (items) {
			sortList(cs, items);
			updatePositions();
		}
	}

	// indexOf() pentru items; cu includere de sincronizare

	public static int indexOf(DownloadItem item) {
		synchronized (items) {
			return items.indexOf(item);
		}
	}

	public static DownloadItem get(int position) {
		synchronized (items) {
			return items.get(position);
		}
	}

	public static void add(DownloadItem item) {
		synchronized (items) {
			// depinde de preferintele utilizatorului (daca itemii noi sunt
			// inserati la inceput sau la sfarsit)
			if (Pref.newItemsPosition == 0) {
				// Inserting at the front shifts every index, hence the renumbering below.
				items.add(0, item);
			} else {
				items.add(item);
			}

			updatePositions();
		}
	}

	public static void remove(DownloadItem item) {
		synchronized (items) {
			items.remove(item);

			updatePositions();
		}
	}

	public static void addAll(ArrayList<DownloadItem> newItems) {
		synchronized (items) {
			// (v. add(DownloadItem))
			if (Pref.newItemsPosition == 0) {
				// The new items are added at the front as one block, so they keep their own order.
				items.addAll(0, newItems);
			} else {
				items.addAll(newItems);
			}

			updatePositions();
		}
	}

	/*

		II. FILTRARE

		II. 1. Pt tab-uri

		doar filtreaza lista dupa starea itemilor, fara a tine cont de
		preferintele de filtru

	*/

	public static ArrayList<DownloadItem> listForTab(int n) {
		ArrayList<DownloadItem> result = new ArrayList<DownloadItem>();

		// Any n other than 0 or 1 yields an empty list.
		for (DownloadItem item : ItemList.snapshot()) {
			// tab 0: fara starile 2 si 4
			if (n == 0 && item.state != 2
				&& item.state != 4) {
				result.add(item);
				continue;
			}

			// tab 1: doar starile 2 si 4
			if (n == 1 && (item.state == 2
				|| item.state == 4)) {
				result.add(item);
			}
		}

		return result;
	}

	/*

		II. 2. Pt filtrarea listelor

		Returnam o lista de itemi care se potrivesc pt filtru (tinem cont si
		de preferinte)

		a) dupa categoria fisierului >> daca filter = -1, categoria se
		deduce dupa numele fisierului

		b) dupa starea itemului

	*/

	public static ArrayList<DownloadItem> filter(
		int n /* index tab */,
		int filter /* categoria fisierului */) {
		return search(n, filter, null);
	}

	public static ArrayList<DownloadItem> search(
		int n /* index tab */,
		int filter /* categoria fisierului */, String txt) {
		ArrayList<DownloadItem> result = new ArrayList<DownloadItem>();

		// txt is matched against the lower-cased file name, so upper-case letters in txt never
		// match. A null txt skips the text step. The age filter here is Main.ageFilter, while
		// countFiltered takes q as an argument.
		for (DownloadItem item : ItemList.snapshot()) {

			// 1. filtrare dupa categoria fisierului

			if (!matchesCategory(item, filter)) {
				continue;
			}

			// 2. filtrare dupa stare

			if (!matchesMode(item, n)) {
				continue;
			}

			// 3. filtrare dupa data

			if (!withinAge(item, Main.ageFilter)) {
				continue;
			}

			// 4. filtrare dupa denumire fisier (text pt cautare)

			if (txt != null
				&& !item.fileName.toLowerCase().contains(txt)) {
				continue;
			}

			// 5. punem in lista

			result.add(item);
		}

		return result;
	}

	// lista de itemi dupa stare

	public static ArrayList<DownloadItem> listOfType(int state) {
		ArrayList<DownloadItem> result = new ArrayList<DownloadItem>();

		for (DownloadItem item : ItemList.snapshot()) {
			if (item.state == state) {
				result.add(item);
			}
		}

		return result;
	}

	/*

		II. 3. Numarare

	*/

	public static int countMatching(
		int filter /* categoria fisierului; 7 = toate */, int state /* starea itemilor; -1 = toate */, int q) {
		int count = 0;

		// Unlike search, the category is compared directly here with no -1 deduction, and q 0
		// skips the age check.
		for (DownloadItem item : ItemList.snapshot()) {

			// 1. filtrare dupa categoria fisierului

			if ((filter == 7 || filter == item.category)

			// 2. filtrare dupa stare

			&& (state == -1 || state == item.state)

			// 3. dupa data

			&& (q == 0 || withinAge(item, q))) {
				count++;
			}
		}

		return count;
	}

	// numara itemii dupa stare

	public static int countType(int state) {
		int count = 0;

		for (DownloadItem item : ItemList.snapshot()) {
			if (state == item.state) {
				count++;
			}
		}

		return count;
	}

	// numara itemii in starea 1 al caror url apartine host-ului dat

	public static int countByHost(String host) {
		int count = 0;

		// Items are counted by identity of the HostEntry found for their url's host. An unknown
		// host gives 0.
		HostEntry hostEntry = HostRegistry.findHost(host);

		if (hostEntry != null) {
			for (DownloadItem item : ItemList.snapshot()) {
				if (item.state == 1) {
					if (hostEntry == HostRegistry.findHost(AppUtil
						.getDomain(item.url))) {
						count++;
					}
				}
			}
		}

		return count;
	}

	// filtrare dupa stare + categoria itemilor, doar numarare

	public static int countFiltered(
		int n /* index tab */, int filter /* categoria fisierului */, int q) {
		int count = 0;

		for (DownloadItem item : ItemList.snapshot()) {

			// 1. filtrare dupa categoria fisierului

			if (!matchesCategory(item, filter)) {
				continue;
			}

			// 2. filtrare dupa stare

			if (!matchesMode(item, n)) {
				continue;
			}

			// 3. filtrare dupa data

			if (!withinAge(item, q)) {
				continue;
			}

			count++;
		}

		return count;
	}

	// filtru dupa categoria fisierului

	private static boolean matchesCategory(DownloadItem item,
		int filter) {
		// categoria dedusa din numele fisierului
		if (filter == -1) {
			// With -1, each item is compared with the category derived from its own file name.
			filter = AppUtil.categoryOf(item.fileName);
		}

		// 7 = toate categoriile
		return (filter == 7 || item.category == filter);
	}

	// filtru dupa stare; cu un singur filtru se foloseste Main.filterMode
	// pentru ambele tab-uri, altfel fiecare tab are filtrul sau

	private static boolean matchesMode(DownloadItem item, int n) {
		// && binds tighter than ||, so this reads as two alternatives. With singleFilter the tab
		// index is ignored and filterMode 0 passes every item. Otherwise tab 0 uses filterMode 0,
		// 1 or 2 and tab 1 uses finishedFilterMode 0, 3 or 4. Any other combination matches
		// nothing.
		return Pref.singleFilter
			&& ((Main.filterMode == 0)
				|| (Main.filterMode == 1 && item.state == 0)
				|| (Main.filterMode == 2 && (item.state == 1 || item.state == 3))
				|| (Main.filterMode == 3 && item.state == 4)
				|| (Main.filterMode == 4 && item.state == 2))
			|| !Pref.singleFilter
			&& (((n == 0) && ((Main.filterMode == 1 && item.state == 0)
				|| (Main.filterMode == 2 && (item.state == 1 || item.state == 3))
				|| (Main.filterMode == 0 && (item.state != 2 && item.state != 4))))
			|| (n == 1 && ((Main.finishedFilterMode == 3 && item.state == 4)
				|| (Main.finishedFilterMode == 4 && item.state == 2)
				|| (Main.finishedFilterMode == 0 && (item.state == 2 || item.state == 4)))));
	}

	// filtru dupa vechime; alte valori ale lui q nu filtreaza

	private static boolean withinAge(DownloadItem item, int q) {
		long age = System.currentTimeMillis() - item.getLastTime();

		// Ages are in milliseconds. The L suffix keeps the products in long, because 365 days is
		// 31,536,000,000 ms, which is past the int maximum of 2,147,483,647. One day is 86,400,000
		// ms. q 2 keeps ages between one and two days. Every q other than 1, 2, 7, 31 and 365,
		// including 0, lets all items through.
		return (q != 1 || age <= 1000L * 60 * 60 * 24)
		// azi
		&& (q != 2 || (age >= 1000L * 60 * 60 * 24 && age <= 1000L * 60 * 60 * 24 * 2))
		// ieri
		&& (q != 7 || age <= 1000L * 60 * 60 * 24 * 7)
		// saptamana
		&& (q != 31 || age <= 1000L * 60 * 60 * 24 * 31)
		// luna
		&& (q != 365 || age <= 1000L * 60 * 60 * 24 * 365);
		// an
	}

	/*

		III. CAUTARE

	*/

	// III. 1. cauta itemul dupa url

	public static DownloadItem findByUrl(String url) {
		for (DownloadItem item : ItemList.snapshot()) {
			// This returns the first match in list order, ignoring case. A null url throws.
			if (url.compareToIgnoreCase(item.url) == 0) {
				return item;
			}
		}

		return null;
	}

	// III. 2. cauta itemul dupa numele fisierului

	public static DownloadItem findByFileName(String fileName) {
		for (DownloadItem item : ItemList.snapshot()) {
			// Same rule as above, applied to fileName.
			if (fileName.compareToIgnoreCase(item.fileName) == 0) {
				return item;
			}
		}

		return null;
	}

	/*

		IV. UTILS

	*/

	// porneste primul item in starea 3 care reuseste sa porneasca

	public static void activateFirst() {
		for (DownloadItem item : ItemList.snapshot()) {
			if (item.state == 3) {
				// Items that fail to start are skipped. The loop ends at the first item that
				// starts.
				if (item.startDownload()) {
					return;
				}
			}
		}
	}

	public static void clearUnwritablePaths() {
		for (DownloadItem item : ItemList.snapshot()) {
			if (item.state == 4
					&& item.comment.compareTo(AppUtil.getString(R.string.s079)) == 0) {
				item.path = "";
			}
		}
	}

	public static String[] getFileNames() {
		try {
			ArrayList<String> lista = new ArrayList<String>();

			for (DownloadItem item : ItemList.snapshot()) {
				lista.add(item.fileName);
			}

			// Any failure gives an empty array instead of throwing.
			return (String[]) lista.toArray(new String[lista.size()]);
		} catch (Throwable e) {
			return new String[0];
		}
	}

	private static int lastCount = -1;

	public static void onRunningLimitChanged() {
		int newCount = Pref.maxActiveDownloads();

		// primul apel al metodei trebuie sa fie fara rezultat (e doar
		// initializare)
		if (lastCount == -1) {
			lastCount = newCount;

			return;
		}

		if (lastCount == newCount) {
			return;
		}

		// lastCount is updated before either branch, so both compare against the new limit.
		lastCount = newCount; // update

		/*

			1. limita a crescut

			se pornesc itemii din starea 3 pana se atinge limita

		*/

		int active = countType(1);

		// countType(1) is recounted for each item, so every start is checked against the current
		// number of state 1 items.
		if (active < lastCount && countType(3) != 0) {
			for (DownloadItem item : ItemList.snapshot()) {
				if (item.state == 3) {
					if (countType(1) < lastCount) {
						item.startDownload();
					} else {
						break;
					}
				}
			}

			return;
		}

		/*

			2. limita a scazut

			itemii activi in plus, incepand de la sfarsitul listei, trec in
			starea 3

		*/

		if (active > lastCount) {
			ArrayList<DownloadItem> list = snapshot();

			// This walks from the end, so the later state 1 items move to state 3 first. It stops
			// once the state 1 count is no greater than the new limit.
			for (int i = list.size() - 1; i != -1; i--) {
				DownloadItem item = list.get(i);

				if (item.state == 1) {
					if (countType(1) > lastCount) {
						item.state = 3;
					} else {
						break;
					}
				}
			}
		}
	}


	// oprire itemi filtrati dupa tab, categorie si (optional) stare

	public static void removeFiltered(
		int n, /* index tab */
		int filter, /* categoria fisierului */
		int state) {
		ArrayList<DownloadItem> itemsRemoved = new ArrayList<DownloadItem>();

		// filter() also applies Main.ageFilter. A state of -1 stops every filtered item.
		for (DownloadItem item : filter(n, filter)) {
			if (state == -1 || item.state == state) {
				item.discard();
				itemsRemoved.add(item);
			}
		}

		// Positions are renumbered before the database rows are deleted on another thread.
		updatePositions();

		LinkDatabase.deleteAsync(itemsRemoved);
	}

	public static void cancelNotifications() {
		try {
			AppUtil.initNotificationManager();
			// A failing notification manager is ignored, and the builders are dropped either way.
			AppUtil.notificationManager.cancelAll();
		} catch (Throwable th) {}
		for (DownloadItem item : ItemList.snapshot()) {
			item.notificationBuilder = null;
		}
	}

	public static void removeItems(ArrayList<DownloadItem> sitems /* itemii selectati */) {
		if (sitems.size() == 0) {
			return;
		}

		// cancel itemi din lista sitems
		ArrayList<DownloadItem> lista = (ArrayList<DownloadItem>) sitems.clone();
		// The clone lets sitems be cleared on return while deleteAsync still holds the removed
		// items.
		for (DownloadItem item : lista) {
			item.discard();
		}

		updatePositions();
		LinkDatabase.deleteAsync(lista);
		sitems.clear();
	}

	public static void deleteItems(ArrayList<DownloadItem> sitems) {
		deleteFiles(sitems, false);
	}

	public static void restartItems(ArrayList<DownloadItem> sitems) {
		deleteFiles(sitems, true);
	}

	private static void deleteFiles(final ArrayList<DownloadItem> sitems, final boolean isRerun) {
		if (sitems.size() == 0) {
			return;
		}

		Collections.sort(sitems);
		// The thread works on this copy because sitems is cleared as soon as the thread is
		// started.
		final ArrayList<DownloadItem> copyList = (ArrayList<DownloadItem>) sitems.clone();
		final ArrayList<DownloadItem> startedList = new ArrayList<DownloadItem>();

		try {
			new Thread() {
				@Override
				public void run() {
					for (DownloadItem item : copyList) {
						// Items whose workState is not 0 are skipped, so a second request for an
						// item already being handled does nothing.
						if (item.workState != 0) {
							continue;
						}

						startedList.add(item);

						item.cancelNotification();
						item.workState = isRerun ? 5 : 4;

						// daca itemul rula, se asteapta oprirea lui
						if (item.stop()) {
							// A running item gets 2200 ms to stop before its file is deleted.
							AppUtil.sleep(2200L);
						}

						item.deleteFile();
						item.workState = 0;

						// A rerun keeps the item and resets its progress. Otherwise the item
						// leaves the list, and after the loop it also leaves the link database.
						if (isRerun) {
							item.resetProgress();
						} else {
							AppUtil.onItemRemoved(item);
							ItemList.remove(item);
						}
					}

					if (!isRerun) {
						LinkDatabase.deleteAsync(startedList);
					}
				}
			}.start();
		} catch (Throwable th) {}

		// sitems is emptied even if the thread could not be started.
		sitems.clear();
	}

	public static boolean stopAll(ArrayList<DownloadItem> sitems) {
		boolean ret = false;

		for (DownloadItem item : sitems) {
			// |= does not short-circuit, so stop() is called on every item. The result is true if
			// any call returned true.
			ret |= item.stop();
		}

		return ret;
	}

	public static boolean startStopped(ArrayList<DownloadItem> sitems) {
		boolean ret = false;

		for (DownloadItem item : sitems) {
			if (item.isStopped()) {
				// Every stopped item is started. The result is true if at least one startDownload
				// returned true.
				ret |= item.startDownload();
			}
		}

		return ret;
	}

	public static ArrayList<DownloadItem> excluding(
		int n,
		int filter,
		ArrayList<DownloadItem> exclude) {
		if (exclude.size() == 0) {
			// Excluding nothing keeps every filtered item.
			return filter(n, filter);
		}

		ArrayList<DownloadItem> rez = filter(n, filter);

		for (DownloadItem item : exclude) {
			rez.remove(item);
		}

		return rez;
	}

	public static ArrayList<DownloadItem> filterNoText(
		int n /* index tab */,
		int filter /* categoria fisierului */) {
		return search(n, filter, null);
	}

	public static ArrayList<DownloadItem> including(
		int n,
		int filter,
		ArrayList<DownloadItem> subset) {
		if (subset.size() == 0) {
			return subset;
		}

		ArrayList<DownloadItem> include =
			(ArrayList<DownloadItem>) subset.clone();
		ArrayList<DownloadItem> rez = filterNoText(n, filter);
		rez = (ArrayList<DownloadItem>) rez.clone();

		Collections.sort(include);

		// x and y come from sortKey, so they are list positions only while sortKey is in step with
		// items. Only filtered items strictly between them are added, after the selected ones, so
		// the result is not in list order.
		int x = include.get(0).sortKey; // pozitia de start
		int y = include.get(include.size() - 1).sortKey; // pozitia de stop

		// se adauga itemii filtrati aflati intre primul si ultimul selectat
		for (DownloadItem item : rez) {
			if (item.sortKey > x && item.sortKey < y
				&& include.indexOf(item) == -1) {
				include.add(item);
			}
		}

		return include;
	}

	// mutari sus/jos ale selectiei; isMultipleMarks = mutare pana la
	// capatul listei filtrate

	public static void moveSelectedDown(int n, int filter,
		ArrayList<DownloadItem> sitems, boolean isMultipleMarks) {
		if (sitems.size() == 0) {
			return;
		}

		synchronized (items) {
			ArrayList<DownloadItem> next_list = new ArrayList<DownloadItem>();
			ArrayList<DownloadItem> marked_list =
				(ArrayList<DownloadItem>) sitems.clone();

			// ordonez itemii dupa pozitia lor in lista completa
			for (DownloadItem marked : marked_list) {
				// ItemList.indexOf takes the same lock again, which Java monitors allow on the
				// same thread.
				marked.sortKey = ItemList.indexOf(marked);
			}

			Collections.sort(marked_list);

			if (!isMultipleMarks) {
				// Moving the lowest selected item first frees the slot below the one above it.
				// With [A, B, C, D] and B, C marked, C moves first and B follows to give [A, D, B,
				// C]. In the other order B would meet a selected neighbour and stay.
				Collections.reverse(marked_list);

				for (DownloadItem marked : marked_list) {
					next_list.clear();
					// The filtered list is rebuilt on every pass because the previous swap changed
					// positions. Swapping by index in items leaves entries hidden by the filter
					// where they were.
					next_list.addAll(filter(n, filter));

					int markedIndex = next_list.indexOf(marked);

					if (markedIndex != -1 && markedIndex != next_list.size() - 1) {
						DownloadItem nextItem = next_list.get(markedIndex + 1);

						// se schimba locul doar cu un item neselectat
						if (!marked_list.contains(nextItem)) {
							int x = items.indexOf(marked);
							int y = items.indexOf(nextItem);

							items.set(y, marked);
							items.set(x, nextItem);
						}
					}
				}
			} else {
				next_list.clear();
				next_list.addAll(filter(n, filter));

				if (next_list.size() == 0) {
					return;
				}

				DownloadItem last_list_item = next_list.get(next_list.size() - 1);
				int pos_next_item = items.indexOf(last_list_item);

				// pos_next_item is fixed before the loop, so removing each marked item and
				// reinserting it at that index keeps their order. With [A, B, C, D], A and B
				// marked and D last in the filter, this gives [B, C, D, A], then [C, D, A, B].
				for (DownloadItem marked : marked_list) {
					items.remove(marked);
					items.add(pos_next_item, marked);
				}
			}

			updatePositions();
		}
	}

	public static void moveSelectedUp(int n, int filter,
		ArrayList<DownloadItem> sitems, boolean isMultipleMarks) {
		if (sitems.size() == 0) {
			return;
		}

		synchronized (items) {
			ArrayList<DownloadItem> next_list = new ArrayList<DownloadItem>();
			ArrayList<DownloadItem> marked_list =
				(ArrayList<DownloadItem>) sitems.clone();

			// ordonez itemii dupa pozitia lor in lista completa
			for (DownloadItem marked : marked_list) {
				marked.sortKey = ItemList.indexOf(marked);
			}

			Collections.sort(marked_list);

			if (!isMultipleMarks) {
				for (DownloadItem marked : marked_list) {
					next_list.clear();
					next_list.addAll(filter(n, filter));

					int markedIndex = next_list.indexOf(marked);

					if (markedIndex != -1 && markedIndex != 0) {
						DownloadItem nextItem = next_list.get(markedIndex - 1);

						// se schimba locul doar cu un item neselectat
						if (!marked_list.contains(nextItem)) {
							int x = items.indexOf(marked);
							int y = items.indexOf(nextItem);

							items.set(y, marked);
							items.set(x, nextItem);
						}
					}
				}
			} else {
				next_list.clear();
				next_list.addAll(filter(n, filter));

				if (next_list.size() == 0) {
					return;
				}

				DownloadItem first_list_item = next_list.get(0);
				int pos_next_item = items.indexOf(first_list_item);

				// inserarea pe aceeasi pozitie in ordine inversa pastreaza
				// ordinea initiala
				Collections.reverse(marked_list);

				// With [A, B, C, D], C and D marked and A first in the filter, the reversed loop
				// gives [D, A, B, C], then [C, D, A, B].
				for (DownloadItem marked : marked_list) {
					items.remove(marked);
					items.add(pos_next_item, marked);
				}

			}

			updatePositions();
		}
	}

	public static void sortList(int cs /* criteriu_sortare */,
		ArrayList<DownloadItem> list) {
		if (list.size() == 0) {
			return;
		}

		// An unknown cs leaves the list as it is.
		switch (cs) {

		case 1:

			// Reverse original order

			Collections.sort(list, new Comparator() {
				public int compare(Object e1, Object e2) {

					DownloadItem a = (DownloadItem) e1;
					DownloadItem b = (DownloadItem) e2;

					// This reverses the current sortKey order. On the items list, sort() then
					// renumbers.
					return a.sortKey < b.sortKey
					? +1
						: a.sortKey > b.sortKey ? -1 : 0;
				}
			});

			break;

		case 2:

			// Biggest

			Collections.sort(list, new Comparator() {
				public int compare(Object e1, Object e2) {

					DownloadItem a = (DownloadItem) e1;
					DownloadItem b = (DownloadItem) e2;

					// Explicit comparisons avoid the overflow that subtracting long sizes into an
					// int could give. Collections.sort is stable, so equal keys keep their current
					// order.
					return a.sizeBytes < b.sizeBytes ? +1
						: a.sizeBytes > b.sizeBytes ? -1 : 0;
				}
			});

			break;

		case 3:

			// Smallest

			Collections.sort(list, new Comparator() {
				public int compare(Object e1, Object e2) {

					DownloadItem a = (DownloadItem) e1;
					DownloadItem b = (DownloadItem) e2;

					return a.sizeBytes < b.sizeBytes ? -1
						: a.sizeBytes > b.sizeBytes ? +1 : 0;
				}
			});

			break;

		case 4:

			// Name ascending A-Z

			Collections.sort(list, new Comparator() {
				public int compare(Object e1, Object e2) {

					DownloadItem a = (DownloadItem) e1;
					DownloadItem b = (DownloadItem) e2;

					return a.fileName.compareToIgnoreCase(b.fileName);
				}
			});

			break;

		case 5:

			// Name descending Z-A

			Collections.sort(list, new Comparator() {
				public int compare(Object e1, Object e2) {

					DownloadItem a = (DownloadItem) e1;
					DownloadItem b = (DownloadItem) e2;

					return -a.fileName.compareToIgnoreCase(b.fileName);
				}
			});

			break;

		case 6:

			// Oldest

			Collections.sort(list, new Comparator() {
				public int compare(Object e1, Object e2) {

					DownloadItem a = (DownloadItem) e1;
					DownloadItem b = (DownloadItem) e2;

					long lta = a.getLastTime();
					long ltb = b.getLastTime();

					return lta < ltb ? -1
						: lta > ltb ? +1 : 0;
				}
			});

			break;

		case 7:

			// Most recent

			Collections.sort(list, new Comparator() {
				public int compare(Object e1, Object e2) {

					DownloadItem a = (DownloadItem) e1;
					DownloadItem b = (DownloadItem) e2;

					long lta = a.getLastTime();
					long ltb = b.getLastTime();

					return lta < ltb ? +1
						: lta > ltb ? -1 : 0;
				}
			});

			break;

		case 8:

			// Category ascending

			Collections.sort(list, new Comparator() {
				public int compare(Object e1, Object e2) {

					DownloadItem a = (DownloadItem) e1;
					DownloadItem b = (DownloadItem) e2;

					return a.category < b.category ? -1
						: a.category > b.category ? +1 : 0;
				}
			});

			break;

		case 9:

			// Category descending

			Collections.sort(list, new Comparator() {
				public int compare(Object e1, Object e2) {

					DownloadItem a = (DownloadItem) e1;
					DownloadItem b = (DownloadItem) e2;

					return a.category < b.category ? +1
						: a.category > b.category ? -1 : 0;
				}
			});

			break;
		}
	}

	// verifica pe rand, intr-un fir separat, daca fisierele itemilor exista
	// deja pe disc
	public static final class ExistsChecker extends Thread {
		// setat daca firul nu a putut fi pornit
		private static boolean startFailed = false;

		private static ExistsChecker instance = null;

		// momentul de start / durata ultimei verificari
		private static long ms = 0;

		private static LinkedList<DownloadItem> queue = new LinkedList<DownloadItem>();

		public static void enqueue(final DownloadItem item) {
			synchronized (queue) {
				queue.add(item);

				// One checker thread runs at a time. Once starting a thread has failed, startFailed
				// stays true and no thread is started again.
				if (instance == null && !startFailed) {
					try {
						(instance = new ExistsChecker()).start();
					} catch (Throwable th) {
						instance = null;
						startFailed = true;
					}
				}
			}
		}

		@Override
		public void run() {
			while (true) {
				DownloadItem item;

				synchronized (queue) {
					// instance is cleared with the queue found empty, so the next enqueue starts
					// a new thread.
					if (queue.size() == 0) {
						instance = null;
						break;
					}

					// The queue lock is held only to take the item, so enqueue is not blocked
					// during the disk check.
					item = queue.remove(0);
				}

				ms = SystemClock.elapsedRealtime();

				File destFile = new File(item.getFilePath());
				// fileCheck becomes 1 if the file exists and 2 otherwise.
				item.fileCheck = destFile.exists() ? 1 : 2;

				// pauza mai lunga daca accesul la disc a fost lent
				ms = SystemClock.elapsedRealtime() - ms;

				AppUtil.sleep((ms > 100)
					? 500L
					: 100L);
			}
		}
	}
	
}
