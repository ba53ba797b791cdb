package com.miterix.domain.cwdr.error
