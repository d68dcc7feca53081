/*
 * Loads translated app strings at runtime into Restring, and can also export the app's bundled
 * string resources as JSON. setLocaleStrings takes JSON config, either passed in or fetched from
 * the auth-channels endpoint for a location. It reads the "app_string_set" link and version and
 * downloads the locale file only when the saved language, saved version or file on disk no longer
 * match. It then parses the file into a map and registers it for the selected locale. Two
 * preference keys, sp_locale_file_name and sp_locale_file_version, carry the state between calls.
 * Work runs on the IO dispatcher and callbacks are posted to Main.
 */
package product.clicklabs.jugnoo.restring

import android.content.Context
import android.os.Environment
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dev.b3nedikt.restring.Restring
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.HashMap
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import org.json.JSONObject
import product.clicklabs.jugnoo.R
import product.clicklabs.jugnoo.home.HomeUtil
import product.clicklabs.jugnoo.retrofit.RestClient
import product.clicklabs.jugnoo.retrofit.RestClient2
import product.clicklabs.jugnoo.utils.Log
import product.clicklabs.jugnoo.utils.LocaleHelper
import product.clicklabs.jugnoo.utils.Prefs
import retrofit.mime.TypedByteArray

object LocaleFetcherUtil {
    private val TAG = LocaleFetcherUtil::class.java.simpleName
    /**
     * Only a read-write mount counts, so a read-only external volume sends files to internal
     * storage instead.
     */
    private fun isExternalStorageWritable(): Boolean {
        return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
    }

    /**
     * Makes a blocking network call with execute(), so it must be called off the main thread, as
     * setLocaleStrings does on Dispatchers.IO. A null body leaves the result false and writes
     * nothing.
     */
    private fun downloadAndSaveFile(link: String, localeFolderPath: String, localeFileName: String): Boolean {
        val call = RestClient2.getApiService().downloadFile(link)
        val response = call.execute()
        val responseBody: ResponseBody? = response.body()
        var isSavedFile = false
        if (responseBody != null) {
            isSavedFile = writeResponseToFile(responseBody, localeFolderPath, localeFileName) { fileSizeDownloaded, fileSize ->
                Log.d(TAG, "fileSizeDownloaded = $fileSizeDownloaded , fileSize = $fileSize")
            }
        }
        return isSavedFile
    }

    /**
     * Reflects over the generated R.string fields. Each field name becomes a key and its text,
     * resolved in the context's current configuration, becomes the value. The argument to getInt
     * is ignored because the fields are static.
     */
    private fun getAllStringsAsJson(context: Context): String {
        val stringsMap = HashMap<String, String>()
        val fields = R.string::class.java.fields
        for (field in fields) {
            val resourceName = field.name
            val string = context.getString(field.getInt(R.string::class))
            stringsMap[resourceName] = string
        }

        // Convert the map to JSON using Gson
        val gson = Gson()
        return gson.toJson(stringsMap)
    }

    /**
     * Creates missing parent folders and an empty file if needed; the boolean results of mkdirs
     * and createNewFile are not checked. An IOException from createNewFile is caught by
     * writeResponseToFile's outer handler.
     */
    private fun createLocaleFile(folderName: String, fileName: String): File {
        val folder = File(folderName)
        if (!folder.exists()) {
            folder.mkdirs()
        }
        val file = File(folderName, fileName)
        if (!file.exists()) {
            file.createNewFile()
        }
        return file
    }

    interface ExportCallback {
        fun onExport(fileName: String, data: String)
        fun onError(e: Exception)
    }

    /**
     * The exported name joins app_name_short, " Customer " and the language file name, e.g. short
     * name "Alfa" with language "en" gives "Alfa Customer en.json". The outer catch only sees
     * failures while launching; errors inside the coroutine reach the callback on Main through the
     * inner catch.
     */
    fun exportLocaleJSON(context: Context, callback: ExportCallback?) {
        try {
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    val fileName = LocaleHelper.getLanguage(context) + ".json"
                    val data = getAllStringsAsJson(context)
                    val driverAppName = context.resources.getString(product.customer.alfa.R.string.app_name_short) + " Customer "
                    launch(Dispatchers.Main) {
                        callback?.onExport(driverAppName + fileName, data)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    launch(Dispatchers.Main) {
                        callback?.onError(e)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            callback?.onError(e)
        }
    }

    /**
     * Lines are appended without separators, so line breaks vanish; JSON between tokens is
     * unaffected. A missing file throws here, and setLocaleStrings turns that into onError.
     */
    private suspend fun readFromFileN(coroutineScope: CoroutineScope, folderName: String, fileName: String): String {
        return withContext(coroutineScope.coroutineContext + Dispatchers.IO) { // IO
            val localeFile = File(folderName, fileName)
            val stringBuilder = StringBuilder()
            localeFile.bufferedReader().useLines { lines -> lines.forEach { stringBuilder.append(it) } }
            stringBuilder.toString()
        }
    }

    interface Callback {
        fun onComplete()
        fun onError(e: Exception)
    }

    /**
     * A null scope falls back to GlobalScope. Every outcome, including a config without
     * "app_string_set", ends in exactly one of onComplete or onError on Main, unless the launch
     * itself throws.
     */
    fun setLocaleStrings(context: Context, coroutineScope: CoroutineScope?, jsonData: String?, latLng: LatLng, callback: Callback?) {
        try {
            (coroutineScope ?: GlobalScope).launch(Dispatchers.IO) {
                try {
                    // The fetch returns "" on failure, which makes the JSONObject constructor
                    // throw, so the caller then gets onError.
                    val jsonDataR: String = jsonData ?: getAllowedAuthChannelsLocaleJsonData(this, latLng)  // IO
                    val jsonObject = JSONObject(jsonDataR)

                    val appStringSet = jsonObject.optJSONObject("app_string_set")

                    // Without this object no strings or locale are changed, yet onComplete is
                    // still reported.
                    if (appStringSet != null) {
                        // optString gives "" for a missing key, which is then used as the download
                        // link.
                        val link = appStringSet.optString("LINK")
                        val version = appStringSet.optString("VERSION", "")
                        val languageSelected = LocaleHelper.getLanguage(context)
                        val languageOfFile = Prefs.with(context).getString("sp_locale_file_name", "")
                        val versionOfFile = Prefs.with(context).getString("sp_locale_file_version", "")
                        Log.d(TAG, "link = $link , version = $version , languageSelected = $languageSelected, languageOfFile = $languageOfFile, versionOfFile = $versionOfFile")

                        // Gives something like <external files dir>/locales. The !! throws if the
                        // chosen directory is null, and that reaches onError.
                        val localeFolderPath: String = (if (isExternalStorageWritable()) context.getExternalFilesDir(null) else context.filesDir)!!.absolutePath + File.separator + "locales"

                        val localeFileName = "$languageSelected.json"

                        val localeFile = File(localeFolderPath, localeFileName)
                        // Comparison ignores case. Example: saved "en" and version "3" with
                        // selected "hi" triggers a download; selected "en" with config version "3"
                        // and the file present skips it.
                        if (!languageOfFile.equals(languageSelected, ignoreCase = true) ||
                            !versionOfFile.equals(version, ignoreCase = true) ||
                            !localeFile.exists()) {
                            val isSavedFile = downloadAndSaveFile(link, localeFolderPath, localeFileName)
                            Log.d(TAG, "fileIsSaved = $isSavedFile , localeFolderPath = $localeFolderPath , localeFileName = $localeFileName")
                            // Prefs are saved only after a successful write, so a failed download
                            // is retried on the next call. The read below still uses whatever file
                            // is on disk.
                            if (isSavedFile) {
                                Prefs.with(context).save("sp_locale_file_name", languageSelected)
                                Prefs.with(context).save("sp_locale_file_version", version)
                            }
                        }

                        val stringsJsonFromFile = readFromFileN(this, localeFolderPath, localeFileName)      // IO
                        Log.d(TAG, "fileJson read done length = ${stringsJsonFromFile.length}")

                        val gson = Gson()
                        val mapType = object : TypeToken<Map<String, String>?>() {}.type
                        // Gson returns null for empty input, so an empty file yields an empty map
                        // rather than a crash.
                        val stringsMap: Map<String, String> = gson.fromJson(stringsJsonFromFile, mapType) ?: emptyMap()

                        Log.d(TAG, "stringsMap converted length = ${stringsMap.size}")

                        // The Locale is built from the language code alone, with no country.
                        val appLocale = Locale(languageSelected)
                        Restring.putStrings(appLocale, stringsMap)
                        Restring.locale = appLocale
                        Log.d(TAG, "locale set = $appLocale")
                    }
                    launch(Dispatchers.Main) {
                        callback?.onComplete()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    launch(Dispatchers.Main) {
                        callback?.onError(e)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            callback?.onError(e)
        }
    }


    /**
     * Streams the body in 4096-byte chunks and reports progress after each chunk. The total comes
     * from contentLength, which can be -1 when unknown. It returns true only after the loop ends
     * and flush succeeds. The inner finally closes both streams, and the outer catch covers file
     * creation.
     */
    private fun writeResponseToFile(body: ResponseBody, folderName: String, fileName: String, progress: ((Long, Long) -> Unit)?): Boolean {
        return try {
            val localeFile = createLocaleFile(folderName, fileName)
            var inputStream: InputStream? = null
            var outputStream: FileOutputStream? = null
            try {
                val fileReader = ByteArray(4096)
                val fileSize = body.contentLength()
                var fileSizeDownloaded: Long = 0
                inputStream = body.byteStream()
                outputStream = FileOutputStream(localeFile)
                while (true) {
                    val read = inputStream.read(fileReader)
                    if (read == -1) {
                        break
                    }
                    outputStream.write(fileReader, 0, read)
                    fileSizeDownloaded += read.toLong()
                    Log.v(TAG, "file download: $fileSizeDownloaded of $fileSize")
                    progress?.invoke(fileSizeDownloaded, fileSize)
                }
                outputStream.flush()
                true
            } catch (e: IOException) {
                e.printStackTrace()
                false
            } finally {
                inputStream?.close()
                outputStream?.close()
            }
        } catch (e: IOException) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Sends latitude and longitude plus default params added by HomeUtil. The cast to HashMap
     * holds because the map was created as one. The raw body bytes are decoded as UTF-8, and any
     * exception yields "" instead of propagating.
     */
    private suspend fun getAllowedAuthChannelsLocaleJsonData(coroutineScope: CoroutineScope, latLng: LatLng): String {
        return withContext(coroutineScope.coroutineContext + Dispatchers.IO) { // IO
            try {
                val params: MutableMap<String, String> = HashMap()
                params["latitude"] = latLng.latitude.toString()
                params["longitude"] = latLng.longitude.toString()
                HomeUtil().putDefaultParams(params as HashMap<String, String>)
                val response = RestClient.getApiService().getAllowedAuthChannels(params)
                (response.body as TypedByteArray).bytes.toString(Charsets.UTF_8)
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        }
    }
}
