1.0 1.0 http://n.gamehall.example/hall/609/tv_jl_hall.apk
