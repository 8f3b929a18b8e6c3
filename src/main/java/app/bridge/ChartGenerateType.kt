package app.bridge

/**
 * What a chart generation run is for. Retry and Export carry the cache of the subcategory as it was
 * before the run, so a cancelled run can put it back.
 */
sealed class ChartGenerateType {
    /** The first generation of a picture, or a switch to another chart type. */
    object Single : ChartGenerateType()

    data class Retry(val cache: SubcategoryCacheInfo?) : ChartGenerateType()

    data class Export(val cache: SubcategoryCacheInfo?) : ChartGenerateType()

    /** A regeneration after the data was edited. */
    object Edit : ChartGenerateType()
}
