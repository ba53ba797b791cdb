package com.miterix.domain.billing.error
