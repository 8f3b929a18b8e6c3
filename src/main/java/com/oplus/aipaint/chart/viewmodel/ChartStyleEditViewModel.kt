/*
 * Backs the chart style editor in two ways: it keeps an editable copy of the chart data whose
 * styles are swapped as the user picks options, and it renders a recoloured SVG preview bitmap.
 * loadPreviewDrawable takes the SVG from the theme's file path, or else from a bundled asset
 * chosen by subcategory. loadPreviewDrawableInner then parses that SVG into a DOM on an IO
 * coroutine. applyColorsToNode and applyColorsToDefs walk the tree and pass each attribute through
 * replaceColorVarInString. The DOM is then serialized, reparsed by AndroidSVG and drawn by
 * renderSvgToImageView into previewBitmap, and each new request cancels the previous job.
 */
package com.oplus.aipaint.chart.viewmodel

import android.app.Application
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.caverock.androidsvg.SVG
import com.oplus.aipaint.base.activity.CurrentFragmentViewModel
import com.oplus.aipaint.base.network.api.entity.ChartTheme
import com.oplus.aipaint.base.network.api.entity.ChartThemeStyle
import com.oplus.aipaint.chart.entity.ChartH5Data
import com.oplus.aipaint.chart.entity.ChartSubcategory
import com.oplus.aipaint.common.utils.AppContextHolder
import com.oplus.aipaint.common.utils.LogUtils2
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.io.StringWriter
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.OutputKeys
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import org.w3c.dom.Element
import org.w3c.dom.Node

class ChartStyleEditViewModel(private val application: Application) :
    CurrentFragmentViewModel(application) {

    /**
     * Edit copy of the chart data: initStyleEditH5Data seeds it, and updateStyleEditData swaps its
     * styles and posts it again.
     */
    val h5Data = MutableLiveData<ChartH5Data>()
    /**
     * Filled with postValue from the IO coroutine, so observers receive each bitmap on the main
     * thread.
     */
    val previewBitmap = MutableLiveData<Bitmap>()
    private var configuration: Configuration =
        Configuration(application.resources.configuration)
    /**
     * The preview render that is currently running, kept so the next request can cancel it.
     */
    private var previewJob: Job? = null

    private fun loadPreviewDrawableInner(
        svgFileName: String,
        inputStream: InputStream,
        frontColorList: List<String>,
        isSingleColor: Boolean,
        backgroundColor: String
    ) {
        LogUtils2.logInfo(
            "ChartStyleEditViewModel",
            "loadPreviewDrawable $svgFileName"
        )
        // Cancellation is cooperative: a job cancelled while it is parsing stops at ensureActive
        // and never posts its bitmap.
        previewJob?.cancel()
        // Parsing, transforming and rasterizing all block, so they run off the main thread.
        previewJob = viewModelScope.launch(Dispatchers.IO) {
            try {
                val dbFactory = DocumentBuilderFactory.newInstance()
                dbFactory.isNamespaceAware = true
                val docBuilder = dbFactory.newDocumentBuilder()
                // This reads the caller's stream, which the completion handler below closes.
                val doc = docBuilder.parse(inputStream)

                // 应用颜色配置到 DOM
                applyColorsToNode(doc.documentElement, frontColorList, backgroundColor)

                // 直接将 DOM 转换为 SVG 对象
                val transformerFactory = TransformerFactory.newInstance()
                // An identity transformer with no stylesheet writes the edited DOM back to XML
                // text, because AndroidSVG is fed a stream here, not a DOM.
                val transformer = transformerFactory.newTransformer()
                transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no")
                transformer.setOutputProperty(OutputKeys.INDENT, "no")

                val source = DOMSource(doc)
                val writer = StringWriter()
                val result = StreamResult(writer)
                transformer.transform(source, result)
                val xmlContent = writer.toString()
                // This shadows the outer inputStream: the in-memory copy is what AndroidSVG reads,
                // and the outer stream is left to the completion handler.
                val inputStream =
                    ByteArrayInputStream(xmlContent.toByteArray(Charsets.UTF_8))
                val localSvg = SVG.getFromInputStream(inputStream)
                LogUtils2.logInfo("ChartStyleEditViewModel", "loadPreviewDrawable xml is empty: ${xmlContent.isEmpty()}")
                ensureActive()
                renderSvgToImageView(localSvg)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                LogUtils2.logWarn("ChartStyleEditViewModel", "loadPreviewDrawable failed: $e")
            }
        }.also { job ->
            job.invokeOnCompletion { runCatching { inputStream.close() } }
        }
    }

    private fun renderSvgToImageView(svg: SVG) {
        //拿到 svg 宽高
        val width = svg.documentWidth.toInt() * 10
        val height = svg.documentHeight.toInt() * 10
        LogUtils2.logInfo(
            "ChartStyleEditViewModel",
            "renderSvgToImageView $width $height"
        )
        val bitmap =
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        //setDocumentWidth 和 setDocumentHeight 填入 100%
        svg.setDocumentWidth("100%")
        svg.setDocumentHeight("100%")
        svg.renderToCanvas(canvas)
        LogUtils2.logInfo(
            "ChartStyleEditViewModel",
            "renderSvgToImageView notify"
        )
        // postValue is used because this runs on the IO dispatcher.
        previewBitmap.postValue(bitmap)
    }

    /**
     * 替换 SVG 内容中的颜色变量
     *
     * 支持替换：
     * - var(--colorN)：前景色（N 从 1 开始）
     * - var(--color-background)：背景色
     *
     * @param content 需要替换的内容（通常是颜色值字符串或属性值）
     * @param frontColorList 前景色列表（可为空）
     * @param backgroundColor 背景色（需要有效值）
     * @return 替换后的内容，如果输入为空则返回原内容
     */
    private fun replaceColorVarInString(
        content: String,
        frontColorList: List<String>,
        backgroundColor: String
    ): String {
        // Background is replaced before foreground. The regex needs digits after --color, so
        // "--color-background" could never match it anyway.
        if (content.isEmpty()) return content
        // 替换 background
        var result = content.replace("var(--color-background)", backgroundColor)
        // 替换前景色，只有当 frontColorList 不为空时才执行
        if (frontColorList.isNotEmpty()) {
            // With ["#F00", "#0F0"], var(--color2) gives index 1, which maps to "#0F0".
            // var(--color0) gives -1, and a number too large for Int gives null; both stay
            // unchanged.
            result = result.replace(Regex("var\\(--color(\\d+)\\)")) { matchResult ->
                val index = matchResult.groupValues[1].toIntOrNull()?.minus(1)
                if (index != null && index in frontColorList.indices) {
                    frontColorList[index]
                } else {
                    matchResult.value // 无效索引时保持原样
                }
            }
        }
        return result
    }

    /**
     * 递归处理 DOM 节点，应用颜色配置
     * 不处理 defs 下 style 元素中的颜色，只处理元素的属性
     */
    private fun applyColorsToNode(
        node: Node?,
        frontColorList: List<String>,
        backgroundColor: String
    ) {
        // Non-element nodes skip the attribute step and only recurse into their children.
        if (node == null) return

        if (node.nodeType == Node.ELEMENT_NODE) {
            val element = node as Element

            // 跳过 defs > style
            if (element.tagName == "style" && element.parentNode is Element &&
                (element.parentNode as Element).tagName == "defs"
            ) {
                return
            }
            // 只处理元素的属性（不处理 style 内部的 CSS）
            val attrs = element.attributes
            // setAttribute on an attribute that already exists changes only its value, not the
            // count, so indexed iteration stays valid while values are rewritten.
            for (i in 0 until attrs.length) {
                val attr = attrs.item(i)
                val attrName = attr.nodeName
                // A null value becomes "", which replaceColorVarInString returns unchanged, so the
                // attribute is never written.
                val attrValue = attr.nodeValue ?: ""

                // 替换颜色变量
                val finalValue = replaceColorVarInString(attrValue, frontColorList, backgroundColor)

                // 只有当颜色值发生变化时才更新属性
                if (finalValue != attrValue) {
                    element.setAttribute(attrName, finalValue)
                }
            }
        }

        // 递归处理子节点（但跳过 defs > style）
        val children = node.childNodes
        for (i in 0 until children.length) {
            val child = children.item(i)
            if (child.nodeType == Node.ELEMENT_NODE) {
                val childElement = child as Element
                // 跳过 defs > style
                if (childElement.tagName == "defs") {
                    applyColorsToDefs(childElement, frontColorList, backgroundColor)
                } else {
                    applyColorsToNode(child, frontColorList, backgroundColor)
                }
            } else {
                // Text and comment nodes pass through here but have no attributes and no children,
                // so nothing changes.
                applyColorsToNode(child, frontColorList, backgroundColor)
            }
        }
    }

    /**
     * 处理 defs 元素，但跳过其中的 style 标签
     */
    private fun applyColorsToDefs(
        defsNode: Element,
        frontColorList: List<String>,
        backgroundColor: String
    ) {
        val children = defsNode.childNodes
        // Only element children are visited. Each non-style child goes back through
        // applyColorsToNode, so a defs nested deeper is routed the same way.
        for (i in 0 until children.length) {
            val child = children.item(i)
            if (child.nodeType == Node.ELEMENT_NODE) {
                val childElement = child as Element
                // 跳过 style 标签
                if (childElement.tagName != "style") {
                    applyColorsToNode(child, frontColorList, backgroundColor)
                }
            }
        }
    }

    /**
     * Initialize style edit data - copy original data into temp
     */
    fun initStyleEditH5Data(originH5Data: ChartH5Data, style: ChartThemeStyle) {
        LogUtils2.logDebug(
            "ChartStyleEditViewModel",
            "initStyleEditH5Data "
        )

        // copy leaves the original's top-level fields, including styles, untouched, but nested
        // objects are shared because a data-class copy is shallow.
        val editData = originH5Data.copy(preview = 1)
        // Each public entry point here calls updateColorMode on the style before using it.
        style.updateColorMode()
        editData.styles = style
        // postValue is asynchronous, so h5Data.value may still hold the old data if
        // updateStyleEditData runs straight after.
        h5Data.postValue(editData)

    }

    fun loadPreviewDrawable(chartTheme: ChartTheme, style: ChartThemeStyle) {
        style.updateColorMode()
        val useLocal = false
        LogUtils2.logInfo(
            "ChartStyleEditViewModel",
            "loadPreviewDrawable useLocal:$useLocal ${chartTheme.previewSvgFilePath}"
        )
        //load preview from chartTheme.previewSvgFilePath
        chartTheme.previewSvgFilePath?.takeIf { it.isNotEmpty() }?.let {
            val file = File(it)
            if (file.exists()) {
                val inputStream = FileInputStream(file)
                // previewColors wins when it is non-empty; otherwise the style's regular colors
                // are used.
                val colors = style.previewColors?.takeIf { list -> list.isNotEmpty() } ?: style.colors
                loadPreviewDrawableInner(
                    it,
                    inputStream,
                    colors,
                    style.isSingleColor,
                    style.getBackgroundColor()
                )
                // Returning here keeps the asset fallback from starting a second render.
                return
            } else {
                // A missing file is only logged; control falls through to the asset.
                LogUtils2.logWarn("ChartStyleEditViewModel", "loadPreviewDrawable file not exists: $it")
            }
        }

        // ORDERED_LIST gives order_test.svg, for example. Every subcategory not listed, the chart
        // types included, gets architecture_test.svg.
        val svgFileName = when (chartTheme.subcategory) {
            ChartSubcategory.ORDERED_LIST.subType -> {
                "order_test.svg"
            }

            ChartSubcategory.UNORDERED_LIST.subType -> {
                "non_order_test.svg"
            }

            ChartSubcategory.DIAGRAM.subType -> {
                "diagram_test.svg"
            }

            else -> {
                "architecture_test.svg"
            }
        }
        // open throws if the asset is absent. This call sits outside the coroutine's try, so the
        // exception reaches the caller. On success the stream belongs to loadPreviewDrawableInner,
        // which closes it.
        val inputStream =
            AppContextHolder.getApplicationContext().resources.assets.open(svgFileName)
        val colors = style.previewColors?.takeIf { it.isNotEmpty() } ?: style.colors
        loadPreviewDrawableInner(
            svgFileName,
            inputStream,
            colors,
            style.isSingleColor,
            style.getBackgroundColor()
        )

    }

    /**
     * Update temp style edit data when user selects theme/template/color/style
     */
    fun updateStyleEditData(style: ChartThemeStyle) {
        LogUtils2.logDebug(
            "ChartStyleEditViewModel",
            "updateStyleEditData ${h5Data.value}"
        )
        style.updateColorMode()
        // Does nothing until h5Data holds a value. LiveData does not drop an equal value, so
        // posting the same mutated instance again still notifies observers.
        h5Data.value?.let { tempData ->
            tempData.styles = style
            h5Data.postValue(tempData)
        }
    }

    companion object
}
