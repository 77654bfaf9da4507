/*
 * Shows a list of FAQ questions as an expandable list in which each question is a group and its
 * answer is that group's only child. Group and child views both read the same Question object by
 * group position. The group view renders the question's HTML and colours it by whether the group
 * is expanded. The child view renders the answer's HTML with its links made tappable.
 */
package nz.co.obretor.ondemand.ui.help

import android.content.Context
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.TextView
import java.io.Serializable
import nz.co.obretor.ondemand.play.model.Question
import nz.co.obretor.ondemand.tv.R
import viewutils.setTextColorRes

/**
 * Expandable list adapter showing each FAQ question as a group with its answer as the only child.
 */
class FAQListAdapter(
        @Transient var context: Context?,
        private val questions: MutableList<Question>?) : BaseExpandableListAdapter(), Serializable {

    /**
     * The child is the whole Question at the group position, so the child view reads the answer
     * from the same object the group view uses.
     */
    override fun getChild(groupPosition: Int, childPosition: Int) = questions?.get(groupPosition)

    /**
     * Each group has at most one child, so the child id works out to 0 for every group.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int) = childPosition.toLong()

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup) = (convertView ?: (context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.listitem_faq_child, null)).apply {
        val item = getChild(groupPosition, childPosition) as Question?
        if (item != null) {
            var answer = item.answer
            // Site-relative links that begin with /content are rewritten to absolute links on a
            // fixed host, so that LinkMovementMethod can open them outside the app.
            answer = answer?.replace("href=\"/content", "href=\"http://www.broadcaster.example/content")

            val tvAnswer = findViewById<TextView>(R.id.listitem_faq_answer)
            tvAnswer.text = Html.fromHtml(answer ?: "")
            // The movement method has to be set for the links inside the Html.fromHtml spans to
            // respond to taps.
            tvAnswer.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    /**
     * A group has one child when a question exists at that position. It has none when the list is
     * null or the position is past its end.
     */
    override fun getChildrenCount(groupPosition: Int) =
        if (questions != null && questions.size > groupPosition) 1 else 0

    override fun getGroup(groupPosition: Int) = questions?.get(groupPosition)

    /**
     * A null question list is shown as an empty list rather than causing an error.
     */
    override fun getGroupCount() = if (questions == null) 0 else questions.size

    override fun getGroupId(groupPosition: Int) = groupPosition.toLong()

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup) = (convertView ?: (context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.listitem_faq_group, null)).apply {
        val group = getGroup(groupPosition) as Question?
        if (group != null) {
            findViewById<TextView>(R.id.listitem_faq_question).apply {
                text = Html.fromHtml(group.question ?: "")
                // An expanded question is shown in TvnzBlue and a collapsed one in Black. Because
                // recycled views pass through here again, the colour is reset on every bind.
                val textColour = if (isExpanded) R.color.TvnzBlue else R.color.Black
                setTextColorRes(textColour)
            }
        }
    }

    /**
     * Ids are plain positions, so they would change if the question list changed; hasStableIds
     * therefore reports false.
     */
    override fun hasStableIds() = false

    override fun isChildSelectable(groupPosition: Int, childPosition: Int) = false

    companion object {
        const val EXPANDABLE_STATE_KEY = "key.faq.expandablelistadapter"
    }
}
