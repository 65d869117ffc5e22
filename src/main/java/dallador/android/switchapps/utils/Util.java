/*
 * Collects static helpers: a comma-joining debug logger, a lazily built image loader with fixed
 * caching and threading settings, and a check of whether the newest recent task belongs to the
 * home launcher.
 */
package dallador.android.switchapps.utils;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.List;

public class Util {
	//for debug
		public static void log(Object... strings) {
			// Joins the arguments with comma separators and writes "null" for null entries, so
			// log("a", null, 3) logs "a, null, 3" under the SwitchApps tag.
			StringBuffer string = new StringBuffer();
			for (int i = 0; i < strings.length; i++) {
				Object s = strings[i];
				if(i > 0) {
					string.append(", ");
				}
				if(s == null) {
					string.append("null");
				} else {
					string.append(s.toString());
				}
			}
			Log.v("SwitchApps", string.toString());
		}

		/**
		 * Created and initialized on the first getImageLoader call; later calls return this same
		 * instance and ignore the context they pass.
		 */
		private static ImageLoader mImageLoader;

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public static ImageLoader getImageLoader(Context context) {
			if (mImageLoader == null) {
				mImageLoader = ImageLoader.getInstance();

				ImageLoaderConfiguration config = newImageLoaderConfiguration(context);

				mImageLoader.init(config);
			}
			return mImageLoader;
		}

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public static ImageLoaderConfiguration newImageLoaderConfiguration(Context context) {
			File cacheDir = StorageUtils.getCacheDirectory(context);
		    // By default, images are cached both in memory and on disk and scaled to exactly the
		    // target size.
		    DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
		            .cacheInMemory(true)
		            .cacheOnDisc(true)
		            .imageScaleType(ImageScaleType.EXACTLY)
		            .build();

		    // Uses three worker threads at one below normal priority and a 10 MB (10 * 1024 * 1024
		    // bytes) memory cache that evicts by use frequency. The disk cache in the app cache
		    // directory has no size limit and names files by hash code.
		    ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context)
		            .threadPoolSize(3)
		            .threadPriority(Thread.NORM_PRIORITY - 1)
		            .defaultDisplayImageOptions(defaultOptions)
		            .memoryCache(new UsingFreqLimitedMemoryCache(10 * 1024 * 1024))
		            .discCache(new UnlimitedDiscCache(cacheDir))
		            .discCacheFileNameGenerator(new HashCodeFileNameGenerator());

			// On Honeycomb and later, both regular and cached-image tasks run on AsyncTask's
			// shared thread pool executor; older versions keep the library's default executors.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				builder.taskExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
					.taskExecutorForCachedImages(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		    ImageLoaderConfiguration config = builder.build();
		    return config;
		}

		/**
		 * Reports whether the most recent task was started from the package that resolves as the
		 * default home activity.
		 */
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public static boolean isOnLauncher(Context context) {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

			// Get the most recent task
			List<ActivityManager.RecentTaskInfo> l = am.getRecentTasks(1, ActivityManager.RECENT_IGNORE_UNAVAILABLE);

			Intent i = new Intent(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_HOME);
			// Resolves the default handler of a main intent in the home category; its package is
			// taken as the current launcher.
			ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY);
			String currentHomePackage = resolveInfo.activityInfo.packageName;

			// The request asks for one task, so the list holds at most one entry and the loop
			// checks only the newest task's base component.
			int numTasks = l.size();
			for (int j = 0; j < numTasks; ++j) {
			    ActivityManager.RecentTaskInfo ti = l.get(j);
					Intent intent = new Intent(ti.baseIntent);
					ComponentName cn = intent.getComponent(); 
			    String pn = cn.getPackageName();
			    if(pn.equals(currentHomePackage)) {
			    	return true;
			    } 
			}
			return false;
		}
}
