package io.github.solrivo.kitessot

/** Lexer output: the tokens, plus an optional error message. */
internal data class LexResult(val tokens: List<Token>, val error: String? = null)
