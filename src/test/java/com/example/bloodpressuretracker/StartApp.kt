/*
 * Launches MainActivity under Robolectric on a tall 411 by 1400 dp screen with native graphics. It
 * waits for composition to settle, prints every text found in the semantics tree, and then saves a
 * PNG of the window.
 */
package com.example.bloodpressuretracker

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Starts the app as the host would (`mvn -B test -Dtest=StartApp`): prints the first screen and writes target/screen.png. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    /**
     * The rule starts the activity before the test runs, so compose.activity is ready to use.
     */
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        compose.waitForIdle()
        // Walks the unmerged tree level by level: each step yields the children of the previous
        // level, ifEmpty stops the walk at the leaves, and flatten gives all nodes, whose text
        // lists are joined and printed.
        compose.onRoot(useUnmergedTree = true).fetchSemanticsNode().let { root ->
            generateSequence(listOf(root)) { nodes -> nodes.flatMap { it.children }.ifEmpty { null } }.flatten()
                .mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString() }
                .forEach { println(it) }
        }
        val view = compose.activity.window.decorView
        // The bitmap takes the size of the decor view, so it covers the whole window.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The path is relative to the working directory, and PNG ignores the quality value of 100.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
