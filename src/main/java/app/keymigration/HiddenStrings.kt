package app.keymigration

// The Kotlin names of the hidden-string helpers, joined to StringDecoder and its keys.
object u3c1u3c1u3c1u3c1u3b6u3c1u3c1 {
  fun ЗЗЗЗ041704170417(prefix: String, first: Char, second: Char): String =
    StringDecoder.formatPair(prefix, first, second)

  fun ЗЗ0417З041704170417(prefix: String, first: Char, second: Char, third: Char): String =
    StringDecoder.format(prefix, first, second, third)
}

object u3c2u3cdu3c2u3c2u3c2u3c2u3c2 {
  fun љљљ0459љљ0459(): Int = CipherKey.value()
}

object u3c2u3c2u3c2u3cdu3c2u3c2u3c2 {
  fun љљ0459љ0459љ0459(): Int = DecoderKey.value()
}

object u3c2u3c2u3cdu3c2u3c2u3c2u3c2 {
  fun љљ04590459љљ0459(): Int = MaskKey.value()
}

// The one key that has no Java twin.
object u3c2u3cdu3cdu3c2u3c2u3c2u3c2 {
  fun љ0459љ04590459љ0459(): Int = 0
}
