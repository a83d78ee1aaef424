/*
 * Builds an HTML string from lines written as "tag#text", where the tag selects the element and
 * the text is inserted without escaping. transformerToHtmlPlay adds a line break after each
 * element and renders unknown tags as a normal paragraph. transformerToHtmlMsg uses inline styles
 * and supports images, but renders only a literal "else" tag as the fallback paragraph; other
 * unknown tags add nothing.
 */
package com.calvonex.smart.kz.m.util

fun transformerToHtmlPlay(input : Array<String>):String{
    var html = ""
    input.forEach {
        // "h#Title" gives ["h", "Title"]; text after a second '#' is dropped ("p#a#b" keeps only
        // "a"), and a line with no '#' has no parts[1] and throws.
        val parts=it.split("#")
        when(parts[0]){

            "h" ->{
                html+= "<h2 color='#000000' size='25'>${parts[1]}</h2>" +
                        "<br/>"
            }
            "p" ->{
                html+= "<p color='#000000' size='20'>${parts[1]}</p>" +
                        "<br/>"
            }
            "sub" ->{
                html+= "<p color='#020202' size='15'>${parts[1]}</p>" +
                        "<br/>"

            }
            else ->{
                html+= "<p color='#000000' size='20'>${parts[1]}</p>" +
                        "<br/>"
            }
        }
    }
    return html

}


// str format:  h#hhh              imgurl---> imgurlurlurl


fun transformerToHtmlMsg(input : List<String>):String{
    var html = ""
    input.forEach {
        // Same split rule as above: only the text between the first and second '#' is used.
        val parts=it.split("#")
        when(parts[0]){

            "h" ->{
                html+= "<h2 style=\"color:#000000;font-size:25\">${parts[1]}</h2>"
            }
            "img" ->{
                html+= "<img width='100%' style=/\"word-wrap:break-word; font-family:Arial src=\"${parts[1]}\" alt=\"\"/>"
            }
            "p" -> {
                html += "<p style=\"color:#000000;font-size:20\">${parts[1]}</p>"
            }

            "sub"->{
                html += "<p style=\"color:#909297;font-size:15\">${parts[1]}</p>"
            }

            "else" -> {
                html += "<p style=\"color:#000000;font-size:20\">${parts[1]}</p>"
            }
        }
    }
    return html

}
