package com.brinerio.models

//bp model
data class BPMinMax(
    var systolic: MinMax,
    var diastolic: MinMax
)
