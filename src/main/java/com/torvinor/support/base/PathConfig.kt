package com.torvinor.support.base

import android.content.Context

/**
 * The folder downloaded fonts are saved in, the same one BaseInfo writes to.
 */
fun getFontParentPath(context: Context): String = com.landaRen.support.utils.getFontParentPath(context)
