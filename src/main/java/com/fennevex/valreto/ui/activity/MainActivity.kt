/*
 * Hosts the app's three main tabs in one container and keeps the chosen one visible by hiding and
 * showing fragments instead of replacing them. A tap on the bottom navigation sets currentIndex,
 * and switchToCurrentTab turns that index into a class-name tag. It then finds or creates the
 * fragment and swaps it in. The index is saved across recreation and restored in onCreate. On
 * setup the activity also deletes copy-book stroke caches and restarts the download of three AI
 * files. It then observes a version check and the standard word list, which it stores in Room.
 */
package com.fennevex.valreto.ui.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.fennevex.valreto.R
import com.fennevex.valreto.base.BaseActivity
import com.fennevex.valreto.model.DownloadTask
import com.fennevex.valreto.oss.FileDownloadHelper
import com.fennevex.valreto.oss.OSSConfig
import com.fennevex.valreto.room.ValreToDatabase
import com.fennevex.valreto.ui.dialog.AppUpdateDialog
import com.fennevex.valreto.ui.fragment.CourseFragment
import com.fennevex.valreto.ui.fragment.HomeFragment
import com.fennevex.valreto.ui.fragment.MineFragment
import com.fennevex.valreto.viewmodels.OtherViewModel
import app.valreto.config.EndpointConfig
import app.util.AppHelper
import app.util.Logger
import java.io.File

class MainActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_main

    /**
     * Created on first access and scoped to this activity through ViewModelProvider.
     */
    private val otherModel: OtherViewModel by lazy {
        return@lazy ViewModelProvider(this).get(OtherViewModel::class.java)
    }

    /**
     * Null until the first swap, so that swap only adds or shows without hiding anything.
     */
    private var currentFragment: Fragment? = null

    private var currentTag: String? = null

    /**
     * -1 means no tab has been chosen yet; it must be 0..2 before switchToCurrentTab indexes
     * fragmentClassNames with it.
     */
    private var currentIndex = -1

    /**
     * Fragment的包名类名
     */
    private val fragmentClassNames = arrayOf(
        HomeFragment::class.java.name,
        CourseFragment::class.java.name,
        MineFragment::class.java.name
    )

    override fun initViews() {
        findViewById<BottomNavigationView>(R.id.navigation_bottom).apply {
            // A null tint list keeps the icons' own colours instead of tinting them.
            itemIconTintList = null
        }
        findViewById<BottomNavigationView>(R.id.navigation_bottom).setOnNavigationItemSelectedListener {
            when (it.itemId) {
                R.id.home ->
                    currentIndex = 0
                R.id.course ->
                    currentIndex = 1
                R.id.mine ->
                    currentIndex = 2
            }
            // Returning true marks the item as selected; re-selecting the visible tab still swaps,
            // which hides and shows the same fragment.
            switchToCurrentTab()
            true

        }
        downloadAiFiles()
        deleteStrokeCacheFiles()


    }

    /**
     * For every copy-book row with stroke version 0, removes the cache directory named
     * "userId-charId" under the external files dir, then deletes those rows; the rows must be read
     * first because they supply the directory names.
     */
    private fun deleteStrokeCacheFiles() {
        val copyBookDao = ValreToDatabase.getInstance(this).copyBookDao()
        val needDeleteBooks = copyBookDao.getByStrokeVersion(0)
        needDeleteBooks.forEach {
           val baseDir =  File(getExternalFilesDir(null), "${it.userId}-${it.charId}")
            if (baseDir.exists()) {
                deleteRecursively(baseDir)
            }
           }
        copyBookDao.deleteByStrokeVersion(0)
    }

    override fun setupListeners() {

        // A null version name is sent as an empty string; the update dialog appears only when the
        // response's new flag is 1.
        otherModel.getVersion(AppHelper.getVersionName(this).orEmpty()).observe(this, Observer {
            if (it.isSuccess) {
                it.data?.run {
                    if (this.new == 1) {
                        // Inside run, this refers to the response data, so the dialog receives
                        // that object rather than the activity.
                        val dialog = AppUpdateDialog(this)
                        dialog.showIn(supportFragmentManager)
                    }
                }
            }
        })
        otherModel.getStandardList("").observe(this) {
            if (it.isSuccess) {
                it.data?.run {
                    // Uses the application context so the database instance is not tied to this
                    // activity.
                    ValreToDatabase.getInstance(application).standardWordDao().insert(standardList)
                }
            }
        }



    }

    private fun downloadAiFiles() {
        val strokeFile =  EndpointConfig.ALI_PREFIX + OSSConfig.aiFilesPath + "1.1.1/strokes.txt"
        val wordsFile = EndpointConfig.ALI_PREFIX + OSSConfig.aiFilesPath + "1.1.1/words.txt"
        val modelFile = EndpointConfig.ALI_PREFIX + OSSConfig.aiFilesPath + "1.1.1/model.pt"
        val downloadTaskList = mutableListOf<DownloadTask>()
        val baseDir = File(getExternalFilesDir(null)!!.absolutePath,  "standard")
        if (!baseDir.exists()) baseDir.mkdirs()
        val strokeSaveFile = File(baseDir,"strokes.txt")
        val wordsSaveFile = File(baseDir,"words.txt")
        val modelSaveFile = File(baseDir, "model.pt")
        // Each existing local copy is deleted and recreated empty, so every launch downloads all
        // three files again.
        if (strokeSaveFile.exists()) {
            strokeSaveFile.delete()
        }

        strokeSaveFile.createNewFile()
        if (wordsSaveFile.exists()) {
            wordsSaveFile.delete()
        }
        wordsSaveFile.createNewFile()
        if (modelSaveFile.exists()) {
            modelSaveFile.delete()
        }
        modelSaveFile.createNewFile()
        val strokeDownload = DownloadTask(strokeFile, strokeSaveFile.absolutePath)
        val wordsDownload = DownloadTask(wordsFile, wordsSaveFile.absolutePath)
        val modelDownload = DownloadTask(modelFile, modelSaveFile.absolutePath)
        downloadTaskList.add(strokeDownload)
        downloadTaskList.add(wordsDownload)
        downloadTaskList.add(modelDownload)
        FileDownloadHelper.init(this)
        // Only success is logged; progress and failures are ignored here.
        FileDownloadHelper.downloadFiles(downloadTaskList) { task, progress, succeed ->
            if (succeed) {
                Logger.logError("Morgan", "Download ai strokes file and words file succeed.")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // After recreation the fragment manager already holds the tagged fragments, so
            // getOrCreateFragment reuses them instead of stacking new ones.
            currentIndex = savedInstanceState.getInt(BUNDLE_CACHE_INDEX_KEY, currentIndex)
            switchToCurrentTab()
        } else {
            // 第一次运行app，默认切换到 Home Tab.
            val bottomNav = findViewById<BottomNavigationView>(R.id.navigation_bottom)
            // Setting the selected item fires the selection listener, which sets index 0 and shows
            // HomeFragment.
            bottomNav.selectedItemId = R.id.home
        }

    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Written before calling super so the index is part of the saved state.
        outState.putInt(BUNDLE_CACHE_INDEX_KEY, currentIndex)
        super.onSaveInstanceState(outState)
    }

    private fun switchToCurrentTab() {
        // Example: index 1 gives the CourseFragment class name, which becomes the tag.
        val tag = fragmentClassNames[currentIndex]
        currentTag = tag
        val fragment = getOrCreateFragment(tag)
        swapFragment(currentFragment, fragment, tag)
    }

    /**
     * Reuses a fragment already registered under the tag; otherwise builds one from the class name
     * through its no-arg constructor, and any failure falls back to a new HomeFragment.
     */
    private fun getOrCreateFragment(tag: String): Fragment {
        var fragment = supportFragmentManager.findFragmentByTag(tag)
        if (null != fragment) return fragment
        return try {
            val clazz = Class.forName(tag)
            clazz.newInstance() as Fragment
        } catch (e: Exception) {
            HomeFragment()
        }

    }

    /**
     * Covers four cases: first show adds or shows next, and later swaps hide current, then show
     * next if it is added or add it under the tag if not.
     */
    private fun swapFragment(current: Fragment?, next: Fragment, tag: String) {
        val transaction = supportFragmentManager.beginTransaction()
        if (null == current) {
            if (!next.isAdded) {
                transaction.add(R.id.container, next, tag)
            } else {
                transaction.show(next)
            }
        } else {
            if (next.isAdded) {
                transaction.hide(current).show(next)
            } else {
                transaction.hide(current).add(R.id.container, next, tag)
            }
        }
        transaction.commit()
        // Recorded right away even though commit runs asynchronously, so the next swap hides this
        // fragment.
        currentFragment = next
    }

    /**
     * Depth-first: deletes files, recurses into subdirectories, then deletes the emptied
     * directory; a path that is not an existing directory is left alone.
     */
    private fun deleteRecursively(file: File) {
        if (file.exists() && file.isDirectory) {
            file.listFiles().forEach {
                if (it.isFile) {
                    it.delete()
                } else if (it.isDirectory) {
                    deleteRecursively(it)
                }
            }
            file.delete()
        }

    }

    companion object {
        private const val BUNDLE_CACHE_INDEX_KEY = "bundle_cache_index_key"
    }

}
