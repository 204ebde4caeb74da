// Stand-in for androidx.constraintlayout:constraintlayout-compose (not served here): the members the app
// calls. It lays children out as their constraints say: start/end/top/bottom links with margins, a link
// on both sides centring the child (or placing it by the bias), guidelines from the start, and
// Dimension.fillToConstraints stretching a child between its two links. A child with no constraints
// sits at the top start. Without a fixed size the layout wraps its children.
package androidx.constraintlayout.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.max
import kotlin.math.roundToInt

class Dimension private constructor(internal val fill: Boolean) {
    companion object {
        val fillToConstraints = Dimension(true)
        val wrapContent = Dimension(false)
    }
}

/** A child's reference; side 0 is start or top, side 1 end or bottom. */
class ConstrainedLayoutReference internal constructor(internal val isParent: Boolean = false) {
    val start = ConstraintLayoutBaseScope.VerticalAnchor(this, 0)
    val end = ConstraintLayoutBaseScope.VerticalAnchor(this, 1)
    val top = ConstraintLayoutBaseScope.HorizontalAnchor(this, 0)
    val bottom = ConstraintLayoutBaseScope.HorizontalAnchor(this, 1)
}

abstract class ConstraintLayoutBaseScope {
    /** An anchor on the given side of a reference; without a reference, a guideline at a fraction. */
    abstract class Anchor internal constructor(
        internal val ref: ConstrainedLayoutReference?,
        internal val side: Int,
        internal val fraction: Float
    )

    class VerticalAnchor internal constructor(ref: ConstrainedLayoutReference?, side: Int, fraction: Float = 0f) :
        Anchor(ref, side, fraction)

    class HorizontalAnchor internal constructor(ref: ConstrainedLayoutReference?, side: Int, fraction: Float = 0f) :
        Anchor(ref, side, fraction)

    fun createGuidelineFromStart(fraction: Float) = VerticalAnchor(null, 0, fraction)
}

internal class Link(val anchor: ConstraintLayoutBaseScope.Anchor, val margin: Dp)

class ConstrainScope internal constructor(internal val ref: ConstrainedLayoutReference) {
    val parent = ConstrainedLayoutReference(isParent = true)

    /** start, end, top, bottom */
    internal val links = arrayOfNulls<Link>(4)
    internal val bias = floatArrayOf(0.5f, 0.5f)

    val start = VerticalAnchorable(0)
    val end = VerticalAnchorable(1)
    val top = HorizontalAnchorable(2)
    val bottom = HorizontalAnchorable(3)
    var width: Dimension = Dimension.wrapContent
    var height: Dimension = Dimension.wrapContent

    inner class VerticalAnchorable internal constructor(private val index: Int) {
        fun linkTo(anchor: ConstraintLayoutBaseScope.VerticalAnchor, margin: Dp = 0.dp) {
            links[index] = Link(anchor, margin)
        }
    }

    inner class HorizontalAnchorable internal constructor(private val index: Int) {
        fun linkTo(anchor: ConstraintLayoutBaseScope.HorizontalAnchor, margin: Dp = 0.dp) {
            links[index] = Link(anchor, margin)
        }
    }

    fun linkTo(
        start: ConstraintLayoutBaseScope.VerticalAnchor,
        end: ConstraintLayoutBaseScope.VerticalAnchor,
        startMargin: Dp = 0.dp,
        endMargin: Dp = 0.dp,
        bias: Float = 0.5f
    ) {
        links[0] = Link(start, startMargin)
        links[1] = Link(end, endMargin)
        this.bias[0] = bias
    }
}

class ConstraintLayoutScope internal constructor() : ConstraintLayoutBaseScope() {
    fun createRef() = ConstrainedLayoutReference()

    fun createRefs() = ConstrainedLayoutReferences()

    /**
     * Only eight references can be destructured from createRefs in this stub, while the library's
     * createRefs offers sixteen.
     */
    inner class ConstrainedLayoutReferences internal constructor() {
        operator fun component1() = createRef()
        operator fun component2() = createRef()
        operator fun component3() = createRef()
        operator fun component4() = createRef()
        operator fun component5() = createRef()
        operator fun component6() = createRef()
        operator fun component7() = createRef()
        operator fun component8() = createRef()
    }

    fun Modifier.constrainAs(ref: ConstrainedLayoutReference, constrainBlock: ConstrainScope.() -> Unit): Modifier =
        this.layoutId(ConstrainData(ref, constrainBlock))
}

internal class ConstrainData(val ref: ConstrainedLayoutReference, val block: ConstrainScope.() -> Unit)

@Composable
fun ConstraintLayout(modifier: Modifier = Modifier, content: @Composable ConstraintLayoutScope.() -> Unit) {
    val scope = remember { ConstraintLayoutScope() }
    Layout(content = { scope.content() }, modifier = modifier) { measurables, constraints ->
        measureConstraints(measurables, constraints)
    }
}

private fun MeasureScope.measureConstraints(measurables: List<Measurable>, constraints: Constraints): MeasureResult {
    val scopes = measurables.map { m -> (m.layoutId as? ConstrainData)?.let { ConstrainScope(it.ref).apply(it.block) } }
    val index = HashMap<ConstrainedLayoutReference, Int>()
    scopes.forEachIndexed { i, s -> if (s != null) index[s.ref] = i }
    val count = measurables.size
    val sizes = arrayOf(IntArray(count), IntArray(count))
    val placeables = arrayOfNulls<Placeable>(count)
    fun fills(i: Int, axis: Int): Boolean {
        val s = scopes[i] ?: return false
        return (if (axis == 0) s.width else s.height).fill && s.links[2 * axis] != null && s.links[2 * axis + 1] != null
    }
    fun measure(i: Int, c: Constraints) {
        placeables[i] = measurables[i].measure(c).also { sizes[0][i] = it.width; sizes[1][i] = it.height }
    }

    // Where an anchor lies along an axis, given where each child starts.
    fun edge(a: ConstraintLayoutBaseScope.Anchor, axis: Int, parentSize: Int, start: (Int) -> Int): Int {
        val ref = a.ref ?: return (parentSize * a.fraction).roundToInt()
        if (ref.isParent) return if (a.side == 0) 0 else parentSize
        val j = index[ref] ?: return 0
        return start(j) + if (a.side == 0) 0 else sizes[axis][j]
    }

    // Positions of every child along an axis, for a parent of the given size.
    fun solve(axis: Int, parentSize: Int): IntArray {
        val pos = IntArray(count)
        val state = IntArray(count) // 0 not done, 1 in progress, 2 done
        lateinit var at: (Int) -> Int
        fun anchor(a: ConstraintLayoutBaseScope.Anchor) = edge(a, axis, parentSize, at)
        at = { i ->
            if (state[i] == 0) {
                state[i] = 1
                val s = scopes[i]
                val lo = s?.links?.get(2 * axis)
                val hi = s?.links?.get(2 * axis + 1)
                val size = sizes[axis][i]
                pos[i] = when {
                    lo != null && hi != null -> {
                        val a = anchor(lo.anchor) + lo.margin.roundToPx()
                        val b = anchor(hi.anchor) - hi.margin.roundToPx()
                        a + ((b - a - size) * s.bias[axis]).roundToInt()
                    }
                    lo != null -> anchor(lo.anchor) + lo.margin.roundToPx()
                    hi != null -> anchor(hi.anchor) - hi.margin.roundToPx() - size
                    else -> 0
                }
                state[i] = 2
            }
            pos[i]
        }
        for (i in 0 until count) at(i)
        return pos
    }

    // The parent's size along an axis: fixed, or grown until every child fits.
    fun extent(axis: Int, min: Int, maxSize: Int, fixed: Boolean): Int {
        if (fixed) return maxSize
        var size = min
        repeat(8) {
            val pos = solve(axis, size)
            var before = 0
            var after = 0
            for (i in 0 until count) {
                before = max(before, -pos[i])
                after = max(after, pos[i] + sizes[axis][i] - size)
            }
            if (before + after == 0) return size
            size = (size + before + after).coerceIn(min, maxSize)
        }
        return size
    }

    // The room between a child's two links along an axis.
    fun span(i: Int, axis: Int, parentSize: Int): Int {
        val pos = solve(axis, parentSize)
        val s = scopes[i]!!
        val lo = s.links[2 * axis]!!
        val hi = s.links[2 * axis + 1]!!
        return max(0, edge(hi.anchor, axis, parentSize, pos::get) - hi.margin.roundToPx() -
            edge(lo.anchor, axis, parentSize, pos::get) - lo.margin.roundToPx())
    }

    val loose = constraints.copy(minWidth = 0, minHeight = 0)
    for (i in 0 until count) if (!fills(i, 0) && !fills(i, 1)) measure(i, loose)
    val width = extent(0, constraints.minWidth, constraints.maxWidth, constraints.hasFixedWidth)
    for (i in 0 until count) if (fills(i, 0) && !fills(i, 1)) {
        val w = span(i, 0, width)
        measure(i, loose.copy(minWidth = w, maxWidth = w))
    }
    val height = extent(1, constraints.minHeight, constraints.maxHeight, constraints.hasFixedHeight)
    for (i in 0 until count) if (fills(i, 1)) {
        val w = if (fills(i, 0)) span(i, 0, width) else null
        val h = span(i, 1, height)
        measure(i, Constraints(w ?: 0, w ?: constraints.maxWidth, h, h))
    }
    // Positions here always count start from the left edge, whatever the layout direction, and so
    // do guidelines made with createGuidelineFromStart. The library swaps start and end in a
    // right-to-left layout.
    val x = solve(0, width)
    val y = solve(1, height)
    return layout(width, height) {
        placeables.forEachIndexed { i, p -> p?.place(x[i], y[i]) }
    }
}
