/*
 * A lazily created singleton that supplies random image addresses for the wallpaper categories
 * chosen in preferences. Construction loads the categories, creates a URL buffer and an image
 * buffer, and starts two worker threads: one puts fresh random addresses into the URL buffer, the
 * other moves them from the URL buffer into the image buffer. nextImageUrl takes from the image
 * buffer and builds an address directly when the buffer returns null. refresh pauses the workers,
 * rebuilds categories and buffers, then resumes them.
 */
package at.dravevel.android.quotes.view.support;

import android.content.Context;

import androidx.preference.PreferenceManager;

import at.dravevel.android.quotes.R;
import at.dravevel.android.quotes.service.QuoteApplication;

import buffer.AdWorker;
import buffer.Buffer;
import buffer.ImageBuffer;
import buffer.UrlBuffer;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The singleton ImageHelper builds random image urls for the selected wallpaper categories and keeps
 * buffers of prepared urls that are filled by background tasks.
 */
public class ImageHelper {

	/**
	 * IDs of image collections on unsplash.com. A collection can be selected to display a random image of this 
	 * collection by requesting "https://source.unsplash.com/collection/COLLECTION_ID". E.g.: first image from
	 * collection "landscapes" can be selected in Java using: String.format("https://source.unsplash.com/collection/%s/", 
	 * categoryImageIds.get("landscapes").get(0)
	 */
	private static final Map<String, List<String>> categoryImageIds = new HashMap<String, List<String>>() {{
		// Each category name maps to a fixed list of collection ids; buildRandomUrl picks one of
		// these at random.
		put("landscapes", Arrays.asList(new String[]{"827743", "1364150"}));
		put("seascapes",  Arrays.asList(new String[]{"496685", "4583565"}));
		put("nature",     Arrays.asList(new String[]{"492079", "1912946", "3402528"}));
		put("flowers",    Arrays.asList(new String[]{"630848", "17098"}));
		put("space",      Arrays.asList(new String[]{"136301", "1111575"}));
		put("aerial",     Arrays.asList(new String[]{"1186428", "556862", "981639", "1166960"}));
		put("art",        Arrays.asList(new String[]{"593503", "1727869"}));
		put("textures",   Arrays.asList(new String[]{"363", "358840"}));
		put("animals",    Arrays.asList(new String[]{"158825", "181581"}));
	}};

	private static ImageHelper instance;
	/**
	 * Holds one id list per selected category, the shuffle pool used by buildRandomUrl.
	 */
	private List collectionIds = new ArrayList<>();
	AdWorker imageTask, urlTask;
	Buffer imageBuffer;
	Buffer urlBuffer;
	private Picasso picasso = Picasso.get();

	/**
	 * Create a new instance if none was created before.
	 *
	 * @return the singleton ImageHelper
	 */
	public static ImageHelper getInstance() {
		if (instance == null) {
			instance = new ImageHelper();
		}
		return instance;
	}

	private ImageHelper() {
		// Categories must be loaded before the tasks start, because the URL task's first doWork
		// already calls buildRandomUrl.
		loadCategories();
		createBuffers();
		startTasks();
	}

	private void startTasks() {
		urlTask = new UrlUpdateTask();
		Thread t1 = new Thread(urlTask);
		t1.start();
		imageTask = new ImageLoadTask();
		Thread t2 = new Thread(imageTask);
		t2.start();
	}

	private void createBuffers() {
		// The buffers are recreated on every refresh; the tasks read these fields on each doWork
		// call, so they pick up the new ones.
		urlBuffer = new UrlBuffer(3, 2, 3);
		imageBuffer = new ImageBuffer(1, 1, 3);
	}

	private synchronized void loadCategories() {
		Context c = QuoteApplication.getAppContext();
		String[] default_cat = c.getResources().getStringArray(R.array.wallpaperCatDefaults);
		Set<String> default_set = new HashSet<>(Arrays.asList(default_cat));
		// Reads the selected categories and falls back to the default category array when none are
		// stored.
		Set<String> categories = PreferenceManager.getDefaultSharedPreferences(c).getStringSet("pref_key_wallpapers_cat", default_set);

		collectionIds.clear();
		for(String category : categories) {
			// Category names are used as keys into the fixed collection id map.
			List ids = categoryImageIds.get(category);
			collectionIds.add(ids);
		}
	}

	public synchronized String buildRandomUrl() {
		// Shuffling the category lists and then the ids of the first one gives a random category
		// and a random collection id; synchronized because both worker threads and callers share
		// the lists.
		Collections.shuffle(collectionIds);
        Collections.shuffle((List)collectionIds.get(0));
		return String.format("https://source.unsplash.com/collection/%s/", ((List)collectionIds.get(0)).get(0));
    }
    public String nextImageUrl() {
		String url = (String) imageBuffer.take();
		if (null != url) {
			return url;
		} else {
			// Adds a millisecond timestamp to the address, so every fallback address is different.
			SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmssSSS");
			return buildRandomUrl() + fmt.format(new Date());
		}
    }


	public void refresh() {
		// The workers are paused before the buffers are replaced and resumed only after the new
		// buffers have started.
		urlTask.pause();
		imageTask.pause();
		loadCategories();
		urlBuffer.clear();
		imageBuffer.clear();
		createBuffers();
		urlBuffer.start();
		imageBuffer.start();
		urlTask.resume();
		imageTask.resume();
    }


	/**
	 * Each doWork adds one freshly built random address to the URL buffer.
	 */
	class UrlUpdateTask extends AdWorker {
		@Override
		public void doWork() {
			urlBuffer.put(buildRandomUrl());
		}
	}

	/**
	 * Each doWork moves one address from the URL buffer into the image buffer.
	 */
	class ImageLoadTask extends AdWorker {
		@Override
		public void doWork() {
			imageBuffer.put((String) urlBuffer.take());
		}
	}

}
