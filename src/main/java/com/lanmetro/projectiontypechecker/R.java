package com.lanmetro.projectiontypechecker;

public final class R {
   private R() {
   }
}
