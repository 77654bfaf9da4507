package nz.co.obretor.ondemand

import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start (README): the content-API stand-in, then the app from its manifest through the splash
 * and the version check to the main screen. Prints the screen and writes screen.png after each
 * step; reads D-pad keys (up, down, left, right, enter, back), "type <text>" or "quit" from
 * standard input. Run by `mvn -Pstart`, not by the test run (its name is no test name).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        AppDriver.startServer()
        val driver = AppDriver().launch()
        val shot = File(System.getProperty("start.screenshot", "target/screen.png"))
        show(driver, shot)
        println("keys: up, down, left, right, enter, back; type <text>; quit")
        val input = System.`in`.bufferedReader()
        while (!driver.exited) {
            val line = input.readLine()?.trim() ?: break
            if (line.isEmpty()) continue
            if (line == "quit") break
            try {
                if (line.startsWith("type ")) driver.type(line.removePrefix("type ")) else driver.key(line)
            } catch (e: Exception) {
                println("! " + e.message)
            }
            if (driver.exited) println("the app has closed") else show(driver, shot)
        }
    }

    private fun show(driver: AppDriver, shot: File) {
        println(driver.screen())
        println("screenshot: " + driver.screenshot(shot).path)
        System.out.flush()
    }
}
