/*
 * Request holder whose body defaults to an empty JSON object.
 */
package com.miterix.domain.entity

import java.io.Serializable

class QueryModel : Serializable {
    var reqId: String? = null
    var body = "{}"
}
