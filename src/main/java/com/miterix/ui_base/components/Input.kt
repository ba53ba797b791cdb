/*
 * Builds two form controls that share a border width parameter, a stroke color and a corner size
 * from the theme config. RoundedRectTextField wraps BasicTextField as a single-line field whose
 * text is hoisted: it shows the value it is given and only reports edits through onValueChange, so
 * the caller must feed the new string back for typing to appear. SimpleDropdownField shows the
 * item at selectedIndex inside a clickable surface and opens a menu. Its only own state is whether
 * the menu is open, and a choice is reported by index through onSelectedChange for the caller to
 * pass back.
 */
package com.miterix.ui_base.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

import com.miterix.ui_base.theme.ConfigInputCornerSize
import com.miterix.ui_base.theme.ConfigInputStrokeColor
import com.miterix.ui_base.theme.ConfigLabelTextSize
import com.miterix.ui_base.theme.dp
import com.miterix.ui_base.theme.sp

/**
 * @description: 封装input组件
 */
@Composable
fun RoundedRectTextField(
    value: String,
    onValueChange: (String) -> Unit,
    width: Dp = 330.dp(),
    height: Dp = 58.dp(),
    stroke: Dp = 0.dp(),
    fontSize: TextUnit = ConfigLabelTextSize.sp(),
    backgroundColor: Color = Color.White,
    shape: Shape = RoundedCornerShape(8.dp()),
    modifier: Modifier = Modifier,
    placeholder: @Composable (() -> Unit)? = null,
    keyboardType: KeyboardType = KeyboardType.Text,
    visualTransformation: VisualTransformation = VisualTransformation.None,
) {
    // The border always uses the configured corner size, while the background follows the shape
    // parameter, so the two outlines line up only when shape uses the same radius. singleLine
    // keeps Enter from adding new lines, and long text scrolls sideways.
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier
            .width(width)
            .height(height)
            .border(stroke, Color(ConfigInputStrokeColor), RoundedCornerShape(ConfigInputCornerSize))
            .background(
                color = backgroundColor,
                shape = shape,
            ),
        textStyle = TextStyle(fontSize = fontSize),
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        visualTransformation = visualTransformation,
        singleLine = true,
        decorationBox = { innerTextField ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 16.dp()),
                contentAlignment = Alignment.CenterStart,
            ) {
                // 如果输入为空且传入了 placeholder，则显示 placeholder
                if (value.isEmpty() && placeholder != null) {
                    // 用 CompositionLocalProvider 统一占位内容的颜色
                    CompositionLocalProvider(LocalContentColor provides Color.Gray) {
                        // The placeholder is drawn in the same Box before innerTextField, so the
                        // cursor sits over it while the value is empty. The gray only reaches
                        // content that reads LocalContentColor, such as a material3 Text given no
                        // explicit color.
                        placeholder()
                    }
                }
                // 필수: 负责光标和真正文本
                innerTextField()
            }
        },
    )
}

/**
 * Shows a closed field with the chosen label and a square icon badge, and opens a menu of items
 * when tapped. Both width and height size the field, and width also sizes the menu.
 */
@Composable
fun SimpleDropdownField(
    modifier: Modifier = Modifier,
    items: List<String>,
    selectedIndex: Int,
    onSelectedChange: (Int) -> Unit,
    width: Dp = 330f.dp(),
    height: Dp = 58f.dp(),
    stroke: Dp = 0.dp(),
    fontSize: TextUnit = ConfigLabelTextSize.sp(),
    iconContent: @Composable (() -> Unit)? = null,
) {
    // This uses remember, not rememberSaveable, so the open state lasts across recompositions but
    // resets if the composable leaves the tree or the activity is recreated.
    var expanded by remember { mutableStateOf(value = false) }

    // DropdownMenu is placed relative to this Box, so the menu opens against the field's bounds
    // rather than the screen.
    Box(
        modifier = modifier
            .width(width)
            .height(height)
            .border(stroke, Color(ConfigInputStrokeColor), RoundedCornerShape(ConfigInputCornerSize)),
        contentAlignment = Alignment.TopStart,
    ) {
        // touchable area / closed state
        Surface(
            modifier = Modifier
                .fillMaxSize()
                .clickable { expanded = true },
            shape = RoundedCornerShape(12.dp()),
            color = Color.White,
            shadowElevation = 2.dp(),
        ) {
            // The horizontal padding of 18 leaves the label and the badge clear of the surface's
            // rounded edges.
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 18.dp()),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // getOrNull turns an index that is out of range into an empty label instead of
                // throwing. For example, with three items a selectedIndex of 3 or -1 shows "".
                val selectedText = items.getOrNull(selectedIndex) ?: ""
                // weight(1f) gives the label all the width the badge does not use, which pushes
                // the badge to the row's end.
                Text(
                    text = selectedText,
                    modifier = Modifier.weight(1f),
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.bodyLarge,
                    fontSize = fontSize,
                )

                // 圆角正方形背景（占高度 70%）
                Box(
                    modifier = Modifier
                        .fillMaxHeight(0.7f)
                        .aspectRatio(1f)
                        .clip(RoundedCornerShape(6.dp()))
                        .background(MaterialTheme.colorScheme.surfaceVariant),
                    contentAlignment = Alignment.Center,
                ) {
                    // 如果外部提供 iconContent 则使用它，否则显示 ArrowDropDown 图标
                    if (iconContent != null) {
                        // A custom icon is centered in the square badge, which takes 70% of the
                        // row's height; a row 58 dp tall gives a badge 40.6 dp on each side.
                        iconContent()
                    } else {
                        // Because contentDescription is null, accessibility services skip this
                        // icon, and the tap target is the whole surface.
                        Icon(
                            imageVector = Icons.Filled.ArrowDropDown,
                            contentDescription = null,
                            modifier = Modifier.size(30.dp() , 30.dp()),
                        )
                    }
                }
            }
        }

        // 下拉菜单（保持视觉左对齐，宽度跟输入一致）
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
            modifier = Modifier.width(width),
        ) {
            // onClick sends the index, not the string, so items with equal text stay distinct. It
            // then closes the menu. An empty list opens a menu with no entries.
            items.forEachIndexed { index, item ->
                DropdownMenuItem(
                    text = { Text(item , fontSize = fontSize) },
                    onClick = {
                        onSelectedChange(index)
                        expanded = false
                    },
                    modifier = Modifier.fillMaxWidth(),
                )
                // The spacer goes only between entries, so n items get n - 1 gaps of 10.
                if (index != items.lastIndex) Spacer(modifier = Modifier.height(10.dp()))
            }
        }
    }
}
