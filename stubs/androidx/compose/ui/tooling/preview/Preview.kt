// Stand-in for Compose's @Preview (androidx.compose.ui:ui-tooling-preview, not served): marks a
// composable the IDE would draw; it does nothing at run time.
package androidx.compose.ui.tooling.preview

@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.ANNOTATION_CLASS, AnnotationTarget.FUNCTION)
@Repeatable
annotation class Preview(
    val name: String = "",
    val showBackground: Boolean = false,
    val heightDp: Int = -1,
    val uiMode: Int = 0,
    val showSystemUi: Boolean = false,
)
