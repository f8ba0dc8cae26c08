/*
 * Looks up a search term on Wikipedia for a given language in the background and returns the
 * article's short intro extract and the URL of its original image. The task is started with two
 * String arguments, the search term and then the locale. Work flows from doInBackground to
 * runQuery and query, which either reads the cache or calls fetchFromApi. fetchFromApi stores each
 * successful lookup in a disk-and-memory cache that every task shares. onPostExecute then hands
 * the result, with the term and the weak view reference, to the callback on the main thread.
 */
package at.dravevel.android.quotes.view.support

import android.os.AsyncTask
import android.util.Log
import android.widget.ImageView
import at.dravevel.android.quotes.service.QuoteApplication
import com.github.kittinunf.fuse.android.defaultAndroidMemoryCache
import com.github.kittinunf.fuse.core.build
import com.github.kittinunf.fuse.core.CacheBuilder
import com.github.kittinunf.fuse.core.Fuse
import com.github.kittinunf.fuse.core.scenario.ExpirableCache
import com.github.kittinunf.fuse.core.scenario.getWithSource
import com.github.kittinunf.fuse.core.scenario.put
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.lang.ref.WeakReference
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import org.json.JSONObject

class WikipediaQueryTask(
    view: ImageView?,
    private var callback: QueryCallback?
) : AsyncTask<Any, Any, Any?>() {

    /**
     * Receives the search term, the view reference and the result, or null when no data could be
     * obtained.
     */
    interface QueryCallback {
        fun onQueryResult(searchTerm: String?, view: WeakReference<ImageView>?, result: WikipediaQueryResult?)
    }

    /**
     * The view is held only weakly so that a running task does not keep it alive; receivers must
     * check get() for null.
     */
    private val viewRef = WeakReference<ImageView>(view)
    /**
     * Written in the background by runQuery and read in deliverResult; AsyncTask orders
     * doInBackground before onPostExecute.
     */
    private var currentSearchTerm: String? = null

    override fun doInBackground(vararg args: Any): Any? {
        // Each argument is cast to String?, so passing a non-String argument throws a
        // ClassCastException here.
        return runQuery(*args.map { it as String? }.toTypedArray())
    }

    override fun onPostExecute(result: Any?) {
        deliverResult(result as WikipediaQueryResult?)
    }

    /**
     * Expects at least two arguments: index 0 is the search term and index 1 is the locale; fewer
     * throws an index error. A null locale returns null without any lookup.
     */
    protected fun runQuery(vararg args: String?): WikipediaQueryResult? {
        Log.i(TAG, "searchTerm " + args[0])
        currentSearchTerm = args[0]
        val locale = args[1]
        return if (locale != null) {
            query(args[0], locale)
        } else null
    }

    /**
     * Dereferences callback with !!, so it must be non-null by the time the result is delivered.
     */
    protected fun deliverResult(result: WikipediaQueryResult?) {
        if (isCancelled) {
            callback!!.onQueryResult(currentSearchTerm, viewRef, null)
        }
        callback!!.onQueryResult(currentSearchTerm, viewRef, result)
    }

    /**
     * Uses Java object serialization, so convertFromData only reads bytes that serialize wrote, and
     * WikipediaQueryResult must be Serializable.
     */
    class ResultSerializer(private val charset: Charset = Charset.defaultCharset()) : Fuse.DataConvertible<WikipediaQueryResult> {
        /**
         * Throws a ClassCastException if the stored object is not a WikipediaQueryResult.
         */
        override fun convertFromData(bytes: ByteArray): WikipediaQueryResult {
            val byteArrayInputStream = ByteArrayInputStream(bytes)
            val input = ObjectInputStream(byteArrayInputStream)
            val result = input.readObject() as WikipediaQueryResult
            input.close()
            return result
        }

        override fun convertToData(value: WikipediaQueryResult): ByteArray {
            return serialize(value)
        }

        fun serialize(value: WikipediaQueryResult): ByteArray {
            val byteArrayOutputStream = ByteArrayOutputStream()
            val output = ObjectOutputStream(byteArrayOutputStream)
            output.writeObject(value)
            // Flushing pushes ObjectOutputStream's buffered data into the byte array before it is
            // read out.
            output.flush()
            return byteArrayOutputStream.toByteArray()
        }
    }

    /**
     * A null or empty term returns null without touching the cache or the network.
     */
    fun query(searchTerm: String?, locale: String): WikipediaQueryResult? {
        if (searchTerm != null && searchTerm.isNotEmpty()) {
            return if (cache.hasKey(searchTerm)) {
                // The lambda is the fetch the expirable cache uses when it must load the value
                // again, with 30 days as the expiry duration; fetched reports where the value came
                // from.
                val (result, fetched) = cache.getWithSource(
                    searchTerm,
                    { fetchFromApi(searchTerm, locale) },
                    30.toDuration(DurationUnit.DAYS)
                )
                Log.i(TAG, "Loading from cache $fetched $searchTerm: $result")
                // component1 of the returned result gives the value, or null if getting it failed.
                result.component1() as WikipediaQueryResult?
            } else {
                // On a cache miss the result comes straight from the API, and fetchFromApi writes
                // it to the cache itself.
                fetchFromApi(searchTerm, locale)
            }
        }
        return null
    }

    fun fetchFromApi(searchTerm: String, locale: String): WikipediaQueryResult? {
        var result: WikipediaQueryResult? = null

        try {
            // A new client is built for every call, with a 1-second connect timeout and a 2-second
            // read timeout.
            val client = OkHttpClient.Builder().apply {
                connectTimeout(1000, TimeUnit.MILLISECONDS)
                readTimeout(2000, TimeUnit.MILLISECONDS)
            }.build()
            val req = HttpUrl.get("https://" + locale + ".wikipedia.org/w/api.php").newBuilder()
            req.addQueryParameter("action", "query")
            req.addQueryParameter("format", "json")
            // Format version 2 returns query.pages as a JSON array, which is why it is indexed
            // below.
            req.addQueryParameter("formatversion", "2")
            req.addQueryParameter("prop", "extracts|pageimages|pageterms")
            req.addQueryParameter("exsentences", "3")
            // Parameters with empty values, such as exintro, explaintext and redirects, act as
            // on/off flags.
            req.addQueryParameter("exintro", "")
            req.addQueryParameter("explaintext", "")
            req.addQueryParameter("piprop", "original")
            req.addQueryParameter("pilicense", "any")
            req.addQueryParameter("redirects", "")
            req.addQueryParameter("titles", searchTerm)

            Log.i(TAG, "url: " + req)

            val res: Response = client.newCall(Request.Builder().url(req.build()).build()).execute()
            val body: String = res.body()!!.string()

            val resJson = JSONObject(body)
            Log.i(TAG, "JSON: $resJson")
            val pages = resJson.getJSONObject("query").getJSONArray("pages")
            // Only the first page is used, and an empty page array leaves the result null.
            if (pages.length() > 0) {
                val pageResult = pages.getJSONObject(0)

                // A missing extract or image only sets that field to null; the page result is
                // still created.
                val extract = try {
                    pageResult.getString("extract")
                } catch (e: Exception) {
                    null
                }

                val orig = try {
                    pageResult.getJSONObject("original").getString("source")
                } catch (e: Exception) {
                    null
                }

                // Create result object
                result = WikipediaQueryResult()
                result.imageSource = orig
                result.extract = extract
            }
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
            Log.e(TAG, "Error retrieving data for $searchTerm")
            return null
        }

        cache.put(searchTerm, result)
        return result
    }

    companion object {
        private val TAG = WikipediaQueryTask::class.java.simpleName

        // Single cache instance shared by all tasks
        private val cache: ExpirableCache<WikipediaQueryResult>

        /**
         * Runs on the first access to the companion, so the application context must already be
         * available. Results are stored under the name "wikipedia" in the app cache directory,
         * with an Android memory cache in front.
         */
        init {
            val store = CacheBuilder
                .config(QuoteApplication.getAppContext().cacheDir.absolutePath, "wikipedia", ResultSerializer()) {
                    memCache = defaultAndroidMemoryCache()
                }
                .build()
            cache = ExpirableCache(store)
        }
    }
}
