package com.miterix.data.billing.model.system.rsp
