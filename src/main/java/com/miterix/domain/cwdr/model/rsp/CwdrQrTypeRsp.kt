/*
 * Holds the list of QRTypeItemModel entries in scan_support.
 */
package com.miterix.domain.cwdr.model.rsp

import com.miterix.domain.entity.QRTypeItemModel

data class CwdrQrTypeRsp(val scan_support: List<QRTypeItemModel>)
