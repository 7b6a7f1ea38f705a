/*
 * Lists the font choices for overlay text and turns one into a Typeface for a requested weight and
 * italic flag. Each entry is backed by a bundled font resource, a platform family name, or
 * neither. Settings keep only the id string, and fromId maps it back, falling back to Default for
 * an unknown id.
 */
package com.example.transparentreminder.overlay

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import androidx.core.content.res.ResourcesCompat
import com.example.transparentreminder.R

enum class OverlayFontFamily(
    val id: String,
    val label: String,
    val androidFamilyName: String?,
    val fontResId: Int? = null
) {
    Default("default", "系统默认", null),
    Sans("sans", "无衬线", "sans-serif"),
    Serif("serif", "衬线", "serif"),
    Mono("mono", "等宽", "monospace"),
    Casual("casual", "手写", "casual"),
    Cursive("cursive", "花体", "cursive"),
    Rounded("rounded", "圆润", "sans-serif-rounded"),
    Condensed("condensed", "窄体", "sans-serif-condensed"),
    Light("light", "轻盈", "sans-serif-light"),
    Medium("medium", "中黑", "sans-serif-medium"),
    Black("black", "重黑", "sans-serif-black"),

    // Fonts bundled as app resources.
    NotoSansSc("noto_sans_sc", "思源黑体", null, R.font.noto_sans_sc),
    NotoSerifSc("noto_serif_sc", "思源宋体", null, R.font.noto_serif_sc),
    ZcoolKuaiLe("zcool_kuaile", "站酷快乐体", null, R.font.zcool_kuaile),
    ZcoolXiaoWei("zcool_xiaowei", "站酷小薇体", null, R.font.zcool_xiaowei),
    ZcoolQingKe("zcool_qingke", "站酷庆科黄油体", null, R.font.zcool_qingke_huangyou),
    LongCang("long_cang", "龙藏体", null, R.font.long_cang),
    MaShanZheng("ma_shan_zheng", "马善政毛笔", null, R.font.ma_shan_zheng),
    LiuJianMaoCao("liu_jian_mao_cao", "柳健毛草", null, R.font.liu_jian_mao_cao),
    ZhiMangXing("zhi_mang_xing", "志莽行书", null, R.font.zhi_mang_xing);

    /**
     * Boolean bold maps to weight 700 or 400, so it lands on either side of the 600 threshold used
     * below.
     */
    fun toTypeface(context: Context, bold: Boolean, italic: Boolean): Typeface {
        return toTypeface(context, if (bold) 700 else 400, italic)
    }

    fun toTypeface(context: Context, weight: Int, italic: Boolean): Typeface {
        val style = when {
            weight >= 600 && italic -> Typeface.BOLD_ITALIC
            weight >= 600 -> Typeface.BOLD
            italic -> Typeface.ITALIC
            else -> Typeface.NORMAL
        }
        // The resource font is tried first, then the family name, then Typeface.DEFAULT; a null
        // from getFont drops through to the next option.
        val base = fontResId?.let { ResourcesCompat.getFont(context, it) }
            ?: androidFamilyName?.let { Typeface.create(it, Typeface.NORMAL) }
            ?: Typeface.DEFAULT
        // API 28 and later take an exact weight, clamped to 100..900, so 950 becomes 900. Older
        // versions get only the bold/italic style, so weight 500 renders as normal.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Typeface.create(base, weight.coerceIn(100, 900), italic)
        } else {
            Typeface.create(base, style)
        }
    }

    companion object {
        fun fromId(id: String): OverlayFontFamily =
            values().firstOrNull { it.id == id } ?: Default
    }
}
