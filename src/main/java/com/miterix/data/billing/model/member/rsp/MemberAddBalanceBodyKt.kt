package com.miterix.data.billing.model.member.rsp
