package com.miterix.data.billing.model.temp.rsp
