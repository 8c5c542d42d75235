/*
 * The list screen passes the tapped name and its licence to the detail screen as one string in the
 * intent's EXTRA_TEXT. The detail screen only shows that string, and no other state passes between
 * the two activities.
 */
package com.vallavex.big_finish

import android.content.Intent
import android.os.Bundle
import com.vallavex.big_finish.databinding.ActivityAcknowledgementsBinding
import com.vallavex.big_finish.databinding.ActivityAcknowledgementsDetailBinding

/**
 * The libraries the app uses, by name; a tapped name opens its licence in the detail screen.
 */
class AcknowledgementsActivity : BaseActivity() {

    /**
     * A linked map keeps insertion order, so the list shows the names in the order written here.
     * Each key is also the lookup key for its licence.
     */
    private val licences = linkedMapOf(
            "AndroidX libraries" to "Apache License 2.0",
            "Material Components for Android" to "Apache License 2.0",
            "ExoPlayer" to "Apache License 2.0",
            "Glide" to "Simplified BSD License and Apache License 2.0",
            "Material Dialogs" to "Apache License 2.0",
            "MaterialProgressBar" to "Apache License 2.0",
            "Retrofit, OkHttp and Moshi" to "Apache License 2.0",
            "RxJava and RxRelay" to "Apache License 2.0",
            "EventBus" to "Apache License 2.0",
            "AndroidAnnotations" to "Apache License 2.0",
            "Zip4j" to "Apache License 2.0",
            "mp3agic" to "MIT License",
            "Kotlin" to "Apache License 2.0",
            "Font Awesome" to "SIL Open Font License 1.1")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityAcknowledgementsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The adapter gets a copy of the keys, so it holds plain strings rather than a live view
        // of the map.
        val adapter = AcknowledgementRecyclerViewAdapter(ArrayList(licences.keys))
        adapter.setOnItemClickListener(object : AcknowledgementRecyclerViewAdapter.OnItemClickListener {
            override fun onItemClick(item: String) {
                // The item comes from the map's keys, so the lookup always finds a licence.
                // Tapping Kotlin sends Kotlin, a blank line, then Apache License 2.0.
                startActivity(Intent(this@AcknowledgementsActivity, AcknowledgementsDetailActivity::class.java)
                        .putExtra(Intent.EXTRA_TEXT, item + "\n\n" + licences[item]))
            }
        })
        binding.acknowledgementRecyclerview.adapter = adapter
    }
}

class AcknowledgementsDetailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityAcknowledgementsDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Without the extra, getStringExtra gives null and the text view is left empty.
        binding.textView.text = intent.getStringExtra(Intent.EXTRA_TEXT)
    }
}
